package io.meltelor.image.adjust

import io.meltelor.image.gpu.adjust.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter

/**
 * Exposure (key EXPOSURE): -100..100 gives -1..1 stops, 0 leaves the picture as it is.
 */
class ExposureAdjustment(filter: GPUImageExposureFilter) : FilterAdjuster<GPUImageExposureFilter>(filter) {
    /**
     * 50 gives 0.5 stops; float division keeps 1..99 from rounding to 0.
     */
    override fun apply(value: Int) = filter.setExposure(value / 100f)
}
