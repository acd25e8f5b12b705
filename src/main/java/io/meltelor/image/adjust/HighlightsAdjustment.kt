package io.meltelor.image.adjust

import io.meltelor.image.gpu.adjust.FilterAdjuster
import io.meltelor.image.filter.HighlightsFilter

/**
 * Highlights (key HIGHLIGHTS): 0..100 darkens the highlights from none (1) to full (0).
 */
class HighlightsAdjustment(filter: HighlightsFilter) : FilterAdjuster<HighlightsFilter>(filter) {
    /**
     * Inverted: 25 gives 0.75, and 100 gives 0, full darkening.
     */
    override fun apply(value: Int) = filter.setHighlights(1f - value / 100f)
}
