package io.meltelor.image.ui.view.modification

import android.content.Context
import com.yalantis.ucrop.R
import com.yalantis.ucrop.view.OverlayView

/**
 * uCrop's crop overlay with uCrop's own frame, grid and dimming style, as uCrop's UCropView gives
 * it (unstyled, the frame is drawn as a filled rectangle over the picture).
 */
class FrameOverlayView(context: Context) : OverlayView(context) {
    init {
        // Read with no AttributeSet, so the values come from the theme and uCrop's defaults;
        // recycled once read.
        context.obtainStyledAttributes(R.styleable.ucrop_UCropView).apply {
            processStyledAttributes(this)
            recycle()
        }
    }
}
