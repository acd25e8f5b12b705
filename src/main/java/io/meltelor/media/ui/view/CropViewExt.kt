package io.meltelor.media.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView

class CropViewExt : UCropView {

    /**
     * When true, every touch is taken by this view and never reaches the crop image underneath.
     */
    var blockTouches: Boolean = false

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    // While blocked, touches are kept from reaching the child views.
    override fun onInterceptTouchEvent(ev: MotionEvent?) = blockTouches

    /**
     * Lets the next image set on the crop image be laid out afresh (fitted to the view, no rotation
     * or zoom): uCrop keeps its laid-out state from one image to the next, in a field that only
     * its own views reach.
     */
    fun resetCropImageView() {
        cropImageView.cancelAllAnimations()
        with(TransformImageView::class.java.getDeclaredField("mBitmapLaidOut")) {
            isAccessible = true
            setBoolean(cropImageView, false)
        }
    }
}
