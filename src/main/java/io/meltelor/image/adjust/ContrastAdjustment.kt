package io.meltelor.image.adjust

import io.meltelor.image.gpu.adjust.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter

/**
 * Contrast (key CONTRAST): -100..100 gives 0..2, 0 gives the normal contrast 1.
 */
class ContrastAdjustment(filter: GPUImageContrastFilter) : FilterAdjuster<GPUImageContrastFilter>(filter) {
    /**
     * value / 100f divides in float; -50 gives 0.5, and 50 gives 1.5.
     */
    override fun apply(value: Int) = filter.setContrast(1f + value / 100f)
}
