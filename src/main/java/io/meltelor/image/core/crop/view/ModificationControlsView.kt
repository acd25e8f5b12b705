/*
 * Hosts the crop, rotate and scale controls for a GestureCropImageView: a row of aspect-ratio
 * buttons, two scroll wheels, three tabs and confirm and cancel buttons. Wheel scrolls and button
 * taps become rotate, zoom and ratio calls on the attached image view, and the image view's
 * transform callbacks come back through transformListener to refresh the wheel labels. Switching
 * tabs shows one panel at a time and sets which touch gestures the image view allows. Assigning
 * gestureCropImageView registers the listener and applies the starting tab, so the wheels have no
 * effect until a view is assigned.
 */
package io.meltelor.image.core.crop.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.yalantis.ucrop.model.AspectRatio
import com.yalantis.ucrop.view.widget.AspectRatioTextView
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView
import io.meltelor.image.R
import io.meltelor.image.binding.ModificationControlsBinding
import io.meltelor.image.ui.view.modification.ImageGestureListener
import java.util.Locale

/**
 * Crop, rotate and scale controls for a GestureCropImageView, with tabs that switch which wheel
 * is shown and which gestures are enabled.
 */
class ModificationControlsView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), View.OnClickListener {

    enum class WidgetState {
        CROP, ROTATE, SCALE
    }

    enum class GestureMode {
        NONE, SCALE, ROTATE, ALL
    }

    /**
     * Indexed by setAllowedGestures: 0 allows scaling only, 1 rotation only, 2 both.
     */
    private val gestureModes = arrayOf(GestureMode.SCALE, GestureMode.ROTATE, GestureMode.ALL)

    var gestureCropImageView: GestureCropImageView? = null
        set(value) {
            field = value
            value?.setTransformImageListener(transformListener)
            refreshWidgetState()
        }
    var onActionClickListener: ActionClickListener? = null
    private val aspectRatioViews = arrayListOf<AspectRatioTextView>()

    private val transformListener: ImageGestureListener =
        object : ImageGestureListener {
            override fun onLoadComplete() {}

            override fun onScale(currentScale: Float) {
                setScaleText(currentScale)
            }

            override fun onRotate(currentAngle: Float) {
                setAngleText(currentAngle)
            }
        }

    /**
     * Declared before the init block, so the binding exists when initViews runs; properties and
     * init blocks run in declaration order.
     */
    private val binding = ModificationControlsBinding.bind(inflate(context, R.layout.modification_controls, this))

    init {
        initViews()
    }

    private fun initViews() {
        val activeColor = ContextCompat.getColor(context, R.color.accent)
        // Two density-independent pixels, used as the top and bottom margin of each ratio button.
        val dimen = (2 * resources.displayMetrics.density).toInt()

        binding.btnConfirm.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)

        val aspectRatioList: ArrayList<AspectRatio> = arrayListOf()

        aspectRatioList.add(AspectRatio(null, 1f, 1f))
        aspectRatioList.add(AspectRatio(null, 3f, 4f))
        aspectRatioList.add(
            AspectRatio(
                resources.getString(R.string.original).uppercase(Locale.getDefault()), 0f, 0f
            )
        )
        aspectRatioList.add(AspectRatio(null, 3f, 2f))
        aspectRatioList.add(AspectRatio(null, 16f, 9f))

        // Zero width with weight 1 gives each of the five buttons an equal share of the row; the
        // height is then fixed at 42dp.
        val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.topMargin = dimen
        lp.bottomMargin = dimen
        lp.height = (42 * resources.displayMetrics.density).toInt()
        lp.weight = 1f

        aspectRatioList.forEach { ratio ->
            AspectRatioTextView(context).apply {
                setActiveColor(activeColor)
                setAspectRatio(ratio)
                setTextColor(Color.WHITE)
                binding.layoutAspectRatio.addView(this, lp)
                aspectRatioViews.add(this)
            }
        }

        // Index 2 is the entry built with the R.string.original title, so that ratio starts
        // selected and highlighted.
        aspectRatioViews[2].isSelected = true
        aspectRatioViews[2].setTextColor(activeColor)

        aspectRatioViews.forEach {
            it.setOnClickListener { v -> onAspectRatioClick(activeColor, v) }
        }

        binding.layoutRotateWheel.scrollWheel.setScrollingListener(object : HorizontalProgressWheelView.ScrollingListener {
            override fun onScroll(delta: Float, totalDelta: Float) {
                // Each 42 units of wheel movement rotate the image by one degree, so a delta of 84
                // gives postRotate(2).
                gestureCropImageView?.postRotate(delta / 42)
            }

            override fun onScrollEnd() {
                // After scrolling stops, the image is moved back so that it fills the crop bounds
                // again.
                gestureCropImageView?.setImageToWrapCropBounds()
            }

            override fun onScrollStart() {
                gestureCropImageView?.cancelAllAnimations()
            }

        })
        binding.layoutRotateWheel.scrollWheel.setMiddleLineColor(activeColor)
        binding.layoutRotateWheel.btnReset.setOnClickListener { v -> onResetRotationClick(v) }
        binding.layoutRotateWheel.btnRotate90.setOnClickListener { v -> onRotate90Click(v) }

        binding.layoutScaleWheel.scrollWheel.setScrollingListener(object : HorizontalProgressWheelView.ScrollingListener {
            override fun onScroll(delta: Float, totalDelta: Float) {
                // The full span between minimum and maximum scale is spread over 15000 units of
                // wheel movement. With max 10, min 1, current 2 and delta 150, the target is 9 /
                // 15000 * 150 + 2 = 2.09. With no view attached, every term is 0.
                val targetScale = ((gestureCropImageView?.maxScale ?: 0f) - (gestureCropImageView?.minScale ?: 0f)) / 15000 * delta + (gestureCropImageView?.currentScale ?: 0f)
                // A zero delta falls through to zoomOutImage.
                if (delta > 0) {
                    gestureCropImageView?.zoomInImage(targetScale)
                } else {
                    gestureCropImageView?.zoomOutImage(targetScale)
                }
            }

            override fun onScrollEnd() {
                gestureCropImageView?.setImageToWrapCropBounds()
            }

            override fun onScrollStart() {
                gestureCropImageView?.cancelAllAnimations()
            }

        })
        binding.layoutScaleWheel.tvValue.setTextColor(activeColor)
        binding.layoutScaleWheel.scrollWheel.setMiddleLineColor(activeColor)

        binding.tabCrop.setOnClickListener(this)
        binding.tabScale.setOnClickListener(this)
        binding.tabRotate.setOnClickListener(this)
    }

    private fun onAspectRatioClick(widgetColor: Int, v: View) {
        // The view's current selected flag is passed to getAspectRatio, so a tap on the button
        // that is already selected asks for the ratio with that flag set.
        gestureCropImageView?.setTargetAspectRatio(
            (v as AspectRatioTextView).getAspectRatio(
                v.isSelected
            )
        )
        gestureCropImageView?.setImageToWrapCropBounds()

        // The highlight changes only when a different button is tapped; afterwards exactly one
        // button is selected and coloured.
        if (!v.isSelected) {
            aspectRatioViews.forEach { ratioView ->
                if (ratioView === v) {
                    ratioView.isSelected = true
                    ratioView.setTextColor(widgetColor)
                } else {
                    ratioView.isSelected = false
                    ratioView.setTextColor(Color.WHITE)
                }
            }
        }
    }

    private fun onResetRotationClick(v: View) {
        resetRotation()
    }

    private fun onRotate90Click(v: View) {
        rotateBy(90)
    }

    private fun resetRotation() {
        // Rotating by the negative of the current angle brings the image back to 0 degrees.
        gestureCropImageView?.postRotate(-(gestureCropImageView?.currentAngle ?: 0f))
        gestureCropImageView?.setImageToWrapCropBounds()
    }

    private fun rotateBy(angle: Int) {
        gestureCropImageView?.postRotate(angle.toFloat())
        gestureCropImageView?.setImageToWrapCropBounds()
    }

    private fun refreshWidgetState() {
        // Starts on the crop tab when that tab is visible, otherwise on the scale tab.
        val state: WidgetState = if (binding.tabCrop.visibility == View.VISIBLE) {
            WidgetState.CROP
        } else {
            WidgetState.SCALE
        }

        setWidgetState(state)
    }

    private fun setAllowedGestures(tabIndex: Int) {
        // For example, index 2 (ALL) enables both scaling and rotation.
        gestureCropImageView?.isScaleEnabled = gestureModes[tabIndex] == GestureMode.ALL
                || gestureModes[tabIndex] == GestureMode.SCALE
        gestureCropImageView?.isRotateEnabled = gestureModes[tabIndex] == GestureMode.ALL
                || gestureModes[tabIndex] == GestureMode.ROTATE
    }

    private fun setAngleText(angle: Float) {
        // Locale.US keeps the decimal point as a dot, so 12.34 becomes "12.3°".
        binding.layoutRotateWheel.tvValue.text = String.format(Locale.US, "%.1f°", angle)
    }

    private fun setScaleText(scale: Float) {
        // Shown as a whole percentage: a scale of 1.5 becomes "150".
        binding.layoutScaleWheel.tvValue.text = String.format(Locale.US, "%d", (scale * 100).toInt())
    }

    private fun setWidgetState(state: WidgetState) {
        binding.tabCrop.isSelected = state == WidgetState.CROP
        binding.tabRotate.isSelected = state == WidgetState.ROTATE
        binding.tabScale.isSelected = state == WidgetState.SCALE
        binding.layoutAspectRatio.visibility = if (state == WidgetState.CROP) View.VISIBLE else View.GONE
        binding.layoutRotateWheel.root.visibility = if (state == WidgetState.ROTATE) View.VISIBLE else View.GONE
        binding.layoutScaleWheel.root.visibility = if (state == WidgetState.SCALE) View.VISIBLE else View.GONE
        binding.layoutScaleWheel.tvValue.visibility = if (state == WidgetState.SCALE) View.VISIBLE else View.GONE
        binding.layoutRotateWheel.tvValue.visibility = if (state == WidgetState.ROTATE) View.VISIBLE else View.GONE
        // Crop and scale tabs allow only pinch scaling; the rotate tab allows both scaling and
        // rotation.
        when (state) {
            WidgetState.CROP -> setAllowedGestures(0)
            WidgetState.SCALE -> setAllowedGestures(0)
            WidgetState.ROTATE -> setAllowedGestures(2)
        }
    }

    override fun onClick(v: View) {
        // Tapping the tab that is already selected does nothing.
        if (v.isSelected) {
            return
        }

        when (v.id) {
            R.id.tabCrop -> setWidgetState(WidgetState.CROP)
            R.id.tabRotate -> setWidgetState(WidgetState.ROTATE)
            R.id.tabScale -> setWidgetState(WidgetState.SCALE)
            R.id.btnConfirm -> onActionClickListener?.onConfirm()
            R.id.btnCancel -> onActionClickListener?.onCancel()
        }
    }

    interface ActionClickListener {
        fun onConfirm()
        fun onCancel()
    }
}
