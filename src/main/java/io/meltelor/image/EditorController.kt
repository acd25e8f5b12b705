/*
 * Lists the editor operations a screen calls: choosing and setting an adjustment, listing and
 * applying filters, and attaching the GPU view.
 */
package io.meltelor.image

import io.meltelor.image.model.Filter
import io.reactivex.Single
import jp.co.cyberagent.android.gpuimage.GPUImageView

interface EditorController {
    fun setAdjustmentValue(value: Int)
    fun selectAdjuster(action: String)
    fun getFilters(): Single<List<Filter>>
    fun getCurrentFilter(): Filter?
    fun setGpuImageView(gpuImageView: GPUImageView)
    fun applyFilter(filter: Filter)
}
