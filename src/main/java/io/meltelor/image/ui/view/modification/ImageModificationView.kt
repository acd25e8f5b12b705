/*
 * Stacks a crop image view under a frame overlay, both filling this layout, and keeps the two in
 * step. When the image view reports a new crop ratio, the overlay adopts it as its target aspect
 * ratio. When the overlay's frame changes, that rectangle becomes the image view's crop rect. The
 * listeners are wired in init only after both children exist, so neither callback can reach an
 * unset view.
 */
package io.meltelor.image.ui.view.modification

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import io.meltelor.image.core.crop.view.GestureCropImageView

class ImageModificationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    lateinit var cropImageView: GestureCropImageView
        private set
    val overlayView: FrameOverlayView

    init {
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        cropImageView = GestureCropImageView(context)
        addView(cropImageView, lp)

        overlayView = FrameOverlayView(context).apply {
            setShowCropFrame(true)
            setShowCropGrid(true)
        }
        // Added second, so the overlay draws on top of the image.
        addView(overlayView, lp)

        setupChangeListeners()
    }

    private fun setupChangeListeners() {
        cropImageView.setCropBoundsChangeListener { cropRatio ->
            setOverlayAspectRatio(cropRatio)
        }

        overlayView.setOverlayViewChangeListener { cropRect ->
            syncCropRect(cropRect)
        }
    }

    private fun setOverlayAspectRatio(cropRatio: Float) {
        overlayView.setTargetAspectRatio(cropRatio)
    }

    private fun syncCropRect(newCropRect: RectF) {
        cropImageView.setCropRect(newCropRect)
    }

    val modificationMatrix: Matrix get() = cropImageView.currentImageMatrix

    override fun shouldDelayChildPressedState() = false
}
