/*
 * Copies a fixed list of EXIF tags from a source picture onto a saved file, and reads the
 * orientation tag into uCrop's ExifInfo. applyOrientation builds on toExifInfo: it turns the
 * degrees and the mirror factor into a Matrix, and redraws the bitmap through uCrop's
 * BitmapLoadUtils only when that matrix changes something.
 */
package io.meltelor.image.utils.image.exif

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.yalantis.ucrop.model.ExifInfo
import com.yalantis.ucrop.util.BitmapLoadUtils

/**
 * EXIF of the editor's pictures: kept from the source onto the saved file, and turned into
 * uCrop's form or into the picture's upright orientation.
 */
object ExifHelper {

    /**
     * copyExif copies only these tags. Any other tag in the source never reaches the saved file.
     */
    private val keptTags = listOf(
        ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
        ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
        ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
        ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
        ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
        ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
        ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP
    )

    /**
     * Opens the destination at dstPath and sets each kept tag that the source has. Tags the source
     * lacks are skipped rather than cleared, so values already in the destination stay. One
     * saveAttributes call then writes everything back.
     */
    fun copyExif(src: ExifInterface, dstPath: String) {
        val dst = ExifInterface(dstPath)
        keptTags.forEach { tag -> src.getAttribute(tag)?.let { dst.setAttribute(tag, it) } }
        dst.saveAttributes()
    }

    /**
     * A missing orientation tag counts as ORIENTATION_NORMAL. uCrop's own mapping turns the tag
     * value into degrees and a translation factor.
     */
    fun toExifInfo(exif: ExifInterface): ExifInfo {
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        return ExifInfo(orientation, BitmapLoadUtils.exifToDegrees(orientation), BitmapLoadUtils.exifToTranslation(orientation))
    }

    fun applyOrientation(bitmap: Bitmap, exif: ExifInterface): Bitmap {
        val info = toExifInfo(exif)
        val matrix = Matrix()
        // The rotation is pre-applied and the horizontal scale post-applied, so points are rotated
        // first and then scaled on x. A factor of -1 mirrors the picture, and 1 leaves the scale
        // step out.
        if (info.exifDegrees != 0) matrix.preRotate(info.exifDegrees.toFloat())
        if (info.exifTranslation != 1) matrix.postScale(info.exifTranslation.toFloat(), 1f)
        // When no rotation or mirror is needed, the same bitmap object comes back. Callers must
        // not assume they got a new copy.
        return if (matrix.isIdentity) bitmap else BitmapLoadUtils.transformBitmap(bitmap, matrix)
    }
}
