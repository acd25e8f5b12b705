package io.meltelor.image.adjust

import io.meltelor.image.gpu.adjust.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter

/**
 * Details (key DETAILS): -100..100 gives sharpness -4..4, 0 leaves the picture as it is.
 */
class SharpnessAdjustment(filter: GPUImageSharpenFilter) : FilterAdjuster<GPUImageSharpenFilter>(filter) {
    /**
     * Divides by 25, so 100 gives 4 and -50 gives -2.
     */
    override fun apply(value: Int) = filter.setSharpness(value / 25f)
}
