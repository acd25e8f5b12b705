/*
 * Pairs a GPUImage filter with an adjuster of the same filter type, plus its name, bundle id and
 * premium flag.
 */
package io.meltelor.image.model

import io.meltelor.image.gpu.adjust.FilterAdjuster
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

open class FilterItem<T : GPUImageFilter>(
    val name: String,
    val bundleId: Int,
    val premium: Boolean,
    val filter: T,
    val adjuster: FilterAdjuster<T>
)
