package io.meltelor.image.adjust

import io.meltelor.image.gpu.adjust.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter

/**
 * Saturation (key SATURATION): -100..100 gives 0 (grey) to 2, 0 gives the normal saturation 1.
 */
class SaturationAdjustment(filter: GPUImageSaturationFilter) : FilterAdjuster<GPUImageSaturationFilter>(filter) {
    /**
     * -100 gives 0, grey, and 50 gives 1.5.
     */
    override fun apply(value: Int) = filter.setSaturation(1f + value / 100f)
}
