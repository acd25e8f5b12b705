package io.meltelor.image.filter

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter

/**
 * The filter of the HIGHLIGHTS adjustment, kept apart from the SHADOWS one so each has its own
 * instance in the chain.
 */
class HighlightsFilter : GPUImageHighlightShadowFilter()
