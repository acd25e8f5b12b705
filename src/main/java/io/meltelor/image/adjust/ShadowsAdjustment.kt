package io.meltelor.image.adjust

import io.meltelor.image.gpu.adjust.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter

/**
 * Shadows (key SHADOWS): 0..100 lightens the shadows from none (0) to full (1).
 */
class ShadowsAdjustment(filter: GPUImageHighlightShadowFilter) : FilterAdjuster<GPUImageHighlightShadowFilter>(filter) {
    /**
     * 40 gives 0.4; float division keeps small values from becoming 0.
     */
    override fun apply(value: Int) = filter.setShadows(value / 100f)
}
