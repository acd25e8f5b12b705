package io.meltelor.image.adjust

import io.meltelor.image.gpu.adjust.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter

/**
 * Vibrance (key VIBRANCE): -100..100 gives -1..1, 0 leaves the picture as it is.
 */
class VibranceAdjustment(filter: GPUImageVibranceFilter) : FilterAdjuster<GPUImageVibranceFilter>(filter) {
    /**
     * -30 gives -0.3; 100f keeps the division in float.
     */
    override fun apply(value: Int) = filter.setVibrance(value / 100f)
}
