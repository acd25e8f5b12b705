package io.meltelor.image.model

import io.meltelor.image.gpu.adjust.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.f.c_2

/**
 * The adjuster is typed to the same T as filter, so it can only drive that kind of filter.
 */
open class FilterItem<T : c_2>(
    val name: String,
    val bundleId: Int,
    val premium: Boolean,
    val filter: T,
    val adjuster: FilterAdjuster<T>
)
