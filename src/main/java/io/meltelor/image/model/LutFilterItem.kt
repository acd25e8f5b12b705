package io.meltelor.image.model

import io.meltelor.image.gpu.adjust.LutAdjuster
import jp.co.cyberagent.android.gpuimage.f.f_2

class LutFilterItem(
    name: String,
    val position: Int,
    val bundle: String,
    bundleId: Int = -1,
    premium: Boolean = false,
    filter: f_2,
    adjuster: LutAdjuster = LutAdjuster(filter),
    val lutFile: String
) : FilterItem<f_2>(name, bundleId, premium, filter, adjuster)
