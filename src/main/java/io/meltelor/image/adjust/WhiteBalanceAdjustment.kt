package io.meltelor.image.adjust

import io.meltelor.image.gpu.adjust.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

/**
 * Temperature (key TEMPERATURE): -100..100 gives 3500..6500 K around the neutral 5000 K.
 */
class WhiteBalanceAdjustment(filter: GPUImageWhiteBalanceFilter) : FilterAdjuster<GPUImageWhiteBalanceFilter>(filter) {
    /**
     * 15 K per step: 100 gives 6500, -100 gives 3500, and 20 gives 5300.
     */
    override fun apply(value: Int) = filter.setTemperature(5000f + value * 15f)
}
