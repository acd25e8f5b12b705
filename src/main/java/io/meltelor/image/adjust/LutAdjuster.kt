package io.meltelor.image.adjust

import io.meltelor.image.gpu.adjust.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter

/**
 * Filter intensity: 0 leaves the picture as it is, 100 applies the lookup table in full.
 */
class LutAdjuster(filter: GPUImageLookupFilter) : FilterAdjuster<GPUImageLookupFilter>(filter) {
    /**
     * 50 gives intensity 0.5; 100f keeps the division in float.
     */
    override fun apply(value: Int) = filter.setIntensity(value / 100f)
}
