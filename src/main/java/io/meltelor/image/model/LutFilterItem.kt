/*
 * A FilterItem for lookup filters that adds position, bundle name and LUT file. By default
 * bundleId is -1, premium is false and the adjuster wraps the given filter.
 */
package io.meltelor.image.model

import io.meltelor.image.adjust.LutAdjuster
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter

class LutFilterItem(
    name: String,
    val position: Int,
    val bundle: String,
    bundleId: Int = -1,
    premium: Boolean = false,
    filter: GPUImageLookupFilter,
    adjuster: LutAdjuster = LutAdjuster(filter),
    val lutFile: String
) : FilterItem<GPUImageLookupFilter>(name, bundleId, premium, filter, adjuster)
