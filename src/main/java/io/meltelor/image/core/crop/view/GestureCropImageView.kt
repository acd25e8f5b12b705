package io.meltelor.image.core.crop.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import com.yalantis.ucrop.model.ExifInfo
import io.meltelor.image.ui.view.modification.ImageGestureListener

/**
 * uCrop's gesture crop view, fed with a bitmap the editor has already decoded instead of loading
 * one from a Uri; the paths and EXIF that uCrop's loading would set are given directly.
 */
class GestureCropImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : com.yalantis.ucrop.view.GestureCropImageView(context, attrs, defStyle) {

    private var inputPath: String? = null
    private var outputPath: String? = null
    private var exif: ExifInfo? = null

    /**
     * The view's own matrix object, not a copy.
     */
    val currentImageMatrix: Matrix get() = mCurrentImageMatrix

    fun setImage(bitmap: Bitmap) {
        // Set before the bitmap goes in, as uCrop's own loading would; no Uri load runs here to
        // set it.
        mBitmapDecoded = true
        setImageBitmap(bitmap)
    }

    fun setImageInputPath(path: String) {
        inputPath = path
    }

    fun setImageOutputPath(path: String) {
        outputPath = path
    }

    fun setExifInfo(exifInfo: ExifInfo) {
        exif = exifInfo
    }

    // cropAndSaveImage reads these three for the crop task
    override fun getImageInputPath(): String? = inputPath

    override fun getImageOutputPath(): String? = outputPath

    override fun getExifInfo(): ExifInfo? = exif

    fun setTransformImageListener(listener: ImageGestureListener) {
        // Only completion, rotation and scale reach the editor's listener; onLoadFailure does
        // nothing.
        setTransformImageListener(object : TransformImageListener {
            override fun onLoadComplete() = listener.onLoadComplete()

            override fun onLoadFailure(e: Exception) = Unit

            override fun onRotate(currentAngle: Float) = listener.onRotate(currentAngle)

            override fun onScale(currentScale: Float) = listener.onScale(currentScale)
        })
    }
}
