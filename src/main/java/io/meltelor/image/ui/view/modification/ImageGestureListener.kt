/*
 * Callback contract for reporting the current scale, the current rotation angle and a finished
 * load.
 */
package io.meltelor.image.ui.view.modification

interface ImageGestureListener {
    fun onScale(currentScale: Float)
    fun onRotate(currentAngle: Float)
    fun onLoadComplete()
}
