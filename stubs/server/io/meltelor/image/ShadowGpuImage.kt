/*
 * Stand-in for the device's GPU, which GPUImage renders on (Robolectric has no OpenGL).
 * The host has no GPU: rendering gives the picture back as it is, and notes the filter it ran.
 */
package io.meltelor.image

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GPUImage::class)
class ShadowGpuImage {
    @RealObject
    private lateinit var real: GPUImage

    @Implementation
    fun getBitmapWithFilterApplied(bitmap: Bitmap): Bitmap {
        rendered += GPUImage::class.java.getDeclaredField("filter").apply { isAccessible = true }.get(real) as GPUImageFilter
        return bitmap.copy(Bitmap.Config.ARGB_8888, true)
    }

    companion object {
        val rendered = mutableListOf<GPUImageFilter>()
    }
}
