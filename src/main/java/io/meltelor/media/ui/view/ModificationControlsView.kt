/*
 * A MotionLayout control panel that edits an attached uCrop GestureCropImageView through three
 * tabs: aspect ratio buttons for crop, a wheel for rotation, and a wheel for scale. Assigning
 * gestureCropImageView registers a transform listener, which copies angle and scale into the
 * labels, and re-applies the current tab so the view's gesture flags match the visible panel.
 * setWidgetState is the single place that switches panels and gestures. Confirm and cancel restore
 * the controls to their starting state and report to the ActionCallback. Every call on the image
 * view is null-safe, so the controls can be used before a view is attached; they then have no
 * effect.
 */
package io.meltelor.media.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import com.syvania.core.extensions.layoutInflater
import com.yalantis.ucrop.model.AspectRatio
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.widget.AspectRatioTextView
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView
import io.meltelor.media.R
import io.meltelor.media.binding.InfoPanelBinding
import java.util.Locale

class ModificationControlsView(
    context: Context,
    attrs: AttributeSet?,
) : MotionLayout(context, attrs), View.OnClickListener {

    interface ActionCallback {
        fun onCancel()
        fun onConfirm()
    }

    enum class GestureMode {
        NONE, SCALE, ROTATE, ALL
    }

    enum class WidgetState {
        CROP, ROTATE, SCALE
    }

    private var cropImageView: GestureCropImageView? = null
        set(value) {
            // Clearing detaches the transform listener from the old view before dropping it, so
            // that view no longer updates these labels.
            if (value == null) {
                field?.setTransformImageListener(null)
                field = null
            } else {
                field = value
                value.setTransformImageListener(transformListener)
                // The listener is attached first, then the tab is re-applied, so a newly attached
                // view gets gesture flags that match the visible panel.
                updateWidgetState()
            }
        }

    private var actionCallback: ActionCallback? = null
    /**
     * setAllowedGestures indexes this array: index 0 allows scaling only, 1 allows rotation only,
     * and 2 allows both.
     */
    private val gestureModes = arrayOf(GestureMode.SCALE, GestureMode.ROTATE, GestureMode.ALL)
    /**
     * The order matches the ratio list built in initViews, so index 2 is always the "original"
     * entry.
     */
    private val aspectRatioViews = ArrayList<AspectRatioTextView>()
    private val binding: InfoPanelBinding
    private val activeColor = ContextCompat.getColor(context, R.color.accent)
    /**
     * Two density pixels converted to whole pixels, for example 4 px at density 2.
     */
    private val itemMargin = (resources.displayMetrics.density * 2).toInt()

    /**
     * Image view callbacks keep the angle and scale labels in step with gestures; load events are
     * ignored.
     */
    private val transformListener = object : TransformImageView.TransformImageListener {
        override fun onLoadComplete() {}
        override fun onLoadFailure(e: Exception) {}
        override fun onRotate(currentAngle: Float) = setAngleText(currentAngle)
        override fun onScale(currentScale: Float) = setScaleText(currentScale)
    }

    var gestureCropImageView: GestureCropImageView?
        get() = cropImageView
        set(value) {
            cropImageView = value
        }

    var onActionClickListener: ActionCallback?
        get() = actionCallback
        set(value) {
            actionCallback = value
        }

    init {
        // The binding must be inflated and attached to this layout before initViews reads its
        // views.
        binding = InfoPanelBinding.inflate(layoutInflater, this, true)
        initViews()
    }

    private fun initViews() {
        binding.confirmButton.setOnClickListener(this)
        binding.cancelButton.setOnClickListener(this)

        // The third entry, which has a title and a 0 by 0 ratio, is the "original" one; its
        // position 2 is relied on when selecting defaults.
        val aspectRatios = ArrayList<AspectRatio>()
        aspectRatios.add(AspectRatio(null, 1f, 1f))
        aspectRatios.add(AspectRatio(null, 3f, 4f))
        aspectRatios.add(AspectRatio(resources.getString(R.string.original).uppercase(Locale.getDefault()), 0f, 0f))
        aspectRatios.add(AspectRatio(null, 3f, 2f))
        aspectRatios.add(AspectRatio(null, 16f, 9f))

        // One params object is shared by all five buttons. Width 0 with weight 1 splits the footer
        // evenly, and the height is set to 42 dp, replacing MATCH_PARENT.
        val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).also {
            it.topMargin = itemMargin
            it.bottomMargin = itemMargin
            it.height = (resources.displayMetrics.density * 42).toInt()
            it.weight = 1f
        }

        aspectRatios.forEach { aspectRatio ->
            val element = AspectRatioTextView(context).also {
                it.setActiveColor(activeColor)
                it.setAspectRatio(aspectRatio)
                it.setTextColor(Color.WHITE)
            }
            binding.footerPanel.addView(element, lp)
            aspectRatioViews.add(element)
        }

        // The original ratio starts selected and highlighted, the same state that resetControls
        // restores.
        aspectRatioViews[2].isSelected = true
        aspectRatioViews[2].setTextColor(activeColor)
        aspectRatioViews.forEach { it.setOnClickListener(::onAspectRatioClick) }

        binding.wheelPanel.rotateWheel.setScrollingListener(
            object : HorizontalProgressWheelView.ScrollingListener {
                override fun onScrollStart() {
                    gestureCropImageView?.cancelAllAnimations()
                }

                override fun onScroll(delta: Float, totalDistance: Float) {
                    // Wheel distance divided by 42 gives degrees, so a scroll of 84 rotates the
                    // image by 2 degrees.
                    gestureCropImageView?.postRotate(delta / 42)
                }

                override fun onScrollEnd() {
                    // When the scroll ends, the image is moved and scaled back so it covers the
                    // crop bounds again.
                    gestureCropImageView?.setImageToWrapCropBounds()
                }
            }
        )

        binding.wheelPanel.rotateWheel.setMiddleLineColor(activeColor)
        binding.wheelPanel.frameOne.setOnClickListener(::onResetRotationClick)
        binding.wheelPanel.frameTwo.setOnClickListener(::onRotate90Click)

        binding.dialogPanel.scaleWheel.setScrollingListener(object : HorizontalProgressWheelView.ScrollingListener {
            override fun onScrollStart() {
                gestureCropImageView?.cancelAllAnimations()
            }

            override fun onScroll(delta: Float, totalDistance: Float) {
                // Each scroll step moves the scale by delta times 1/15000 of the min-to-max range.
                // For example, with min 1, max 10 and delta 100: 100 × 9 / 15000 = 0.06 is added
                // to the current scale.
                val maxScale = gestureCropImageView?.maxScale ?: 0f
                val minScale = gestureCropImageView?.minScale ?: 0f
                val scaleRange = maxScale - minScale
                val currentScale = (gestureCropImageView?.currentScale ?: 0f) + delta * (scaleRange / 15000)
                // The sign of delta decides whether the computed target is applied as a zoom in or
                // a zoom out.
                if (delta > 0) {
                    gestureCropImageView?.zoomInImage(currentScale)
                } else {
                    gestureCropImageView?.zoomOutImage(currentScale)
                }
            }

            override fun onScrollEnd() {
                gestureCropImageView?.setImageToWrapCropBounds()
            }
        })

        binding.dialogPanel.scaleText.setTextColor(activeColor)
        binding.dialogPanel.scaleWheel.setMiddleLineColor(activeColor)
        binding.scalePanel.setOnClickListener(this)
        binding.cropPanel.setOnClickListener(this)
        binding.rotatePanel.setOnClickListener(this)
    }
    private fun onAspectRatioClick(view: View) {
        // isSelected is read before the loop below changes it, so it tells whether the tapped
        // button was already the active one.
        gestureCropImageView?.setTargetAspectRatio((view as AspectRatioTextView).getAspectRatio(view.isSelected))
        gestureCropImageView?.setImageToWrapCropBounds()
        // Re-tapping the active button only re-applies its ratio. Any other button takes the
        // highlight, and all the rest turn white.
        if (!view.isSelected) {
            aspectRatioViews.forEach { textView ->
                if (textView == view) {
                    textView.isSelected = true
                    textView.setTextColor(activeColor)
                } else {
                    textView.isSelected = false
                    textView.setTextColor(Color.WHITE)
                }
            }
        }
    }

    private fun onResetRotationClick(view: View) {
        resetRotation()
    }

    private fun onRotate90Click(view: View) {
        rotateImage(90)
    }

    private fun resetRotation() {
        // Rotating by the negative of the current angle brings the image back to 0, for example
        // 37.5 → postRotate(-37.5). With no view attached, the angle is 0.
        val angle = cropImageView?.currentAngle ?: 0f
        cropImageView?.postRotate(-angle)
        cropImageView?.setImageToWrapCropBounds()
    }

    /**
     * Only the controls are reset: the ratio highlight returns to "original" and both labels show
     * 0. The image view itself is not touched here.
     */
    private fun resetControls() {
        aspectRatioViews.forEach { view ->
            view.isSelected = false
            view.setTextColor(Color.WHITE)
        }
        aspectRatioViews[2].isSelected = true
        aspectRatioViews[2].setTextColor(activeColor)
        setAngleText(0f)
        setScaleText(0f)
    }

    private fun rotateImage(angle: Int) {
        cropImageView?.postRotate(angle.toFloat())
        cropImageView?.setImageToWrapCropBounds()
    }

    /**
     * The tab is chosen from whether the crop panel is visible: CROP if it is, SCALE otherwise.
     * This method never picks ROTATE.
     */
    private fun updateWidgetState() {
        if (binding.cropPanel.visibility == View.VISIBLE) {
            setWidgetState(WidgetState.CROP)
        } else {
            setWidgetState(WidgetState.SCALE)
        }
    }

    /**
     * tab is an index into gestureModes, not a WidgetState, so 0 means scale only and 2 means
     * scale and rotate.
     */
    private fun setAllowedGestures(tab: Int) {
        cropImageView?.setScaleEnabled(
            gestureModes[tab] == GestureMode.ALL || gestureModes[tab] == GestureMode.SCALE
        )
        cropImageView?.setRotateEnabled(
            gestureModes[tab] == GestureMode.ALL || gestureModes[tab] == GestureMode.ROTATE
        )
    }

    private fun setAngleText(angle: Float) {
        // Locale.US keeps a dot as the decimal separator, so 12.34 shows as "12.3°".
        binding.wheelPanel.labelText.text = String.format(Locale.US, "%.1f°", angle)
    }

    private fun setScaleText(scale: Float) {
        // The scale is shown as a truncated percentage: 1.257 becomes "125".
        binding.dialogPanel.scaleText.text = String.format(Locale.US, "%d", (scale * 100).toInt())
    }

    /**
     * Exactly one of the footer, wheel and dialog panels stays visible. Crop and scale allow
     * scaling only, while rotate allows both rotation and scaling.
     */
    private fun setWidgetState(state: WidgetState) {
        binding.cropPanel.isSelected = state == WidgetState.CROP
        binding.rotatePanel.isSelected = state == WidgetState.ROTATE
        binding.scalePanel.isSelected = state == WidgetState.SCALE
        binding.footerPanel.visibility = if (state == WidgetState.CROP) View.VISIBLE else View.GONE
        binding.wheelPanel.root.visibility = if (state == WidgetState.ROTATE) View.VISIBLE else View.GONE
        binding.dialogPanel.root.visibility = if (state == WidgetState.SCALE) View.VISIBLE else View.GONE
        binding.dialogPanel.scaleText.visibility = if (state == WidgetState.SCALE) View.VISIBLE else View.GONE
        binding.wheelPanel.labelText.visibility = if (state == WidgetState.ROTATE) View.VISIBLE else View.GONE
        when (state) {
            WidgetState.CROP -> setAllowedGestures(0)
            WidgetState.SCALE -> setAllowedGestures(0)
            WidgetState.ROTATE -> setAllowedGestures(2)
        }
    }

    override fun onClick(view: View) {
        // Clicks on any view that is already selected are ignored, so re-tapping the current tab
        // does nothing.
        if (view.isSelected) return
        when (view.id) {
            R.id.cropPanel -> setWidgetState(WidgetState.CROP)
            R.id.rotatePanel -> setWidgetState(WidgetState.ROTATE)
            R.id.scalePanel -> setWidgetState(WidgetState.SCALE)
            R.id.cancelButton -> {
                resetControls()
                // Cancel also sets the target aspect ratio to 0 on the image view before
                // reporting; confirm leaves the ratio as it is.
                gestureCropImageView?.setTargetAspectRatio(0f)
                actionCallback?.onCancel()
            }
            R.id.confirmButton -> {
                resetControls()
                actionCallback?.onConfirm()
            }
        }
    }
}
