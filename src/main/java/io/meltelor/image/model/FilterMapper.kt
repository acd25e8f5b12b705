/*
 * Maps a Filter to a LutFilterItem: bundleId becomes position and lutUrl becomes lutFile, while
 * the item's own bundleId stays -1.
 */
package io.meltelor.image.model

import io.meltelor.image.adjust.LutAdjuster
import io.meltelor.image.filter.GpuLutFilter

fun Filter.toFilterItem(gpuLutFilter: GpuLutFilter, adjuster: LutAdjuster) = LutFilterItem(
    name = name,
    position = bundleId,
    bundle = bundleName,
    premium = premium,
    filter = gpuLutFilter,
    adjuster = adjuster,
    lutFile = lutUrl
)
