/*
 * Forwards each EditorController call to its own ImageEditorEngine. The one exception is the
 * filter list, which comes from the FilterRepository instance. Applying a filter first records the
 * filter's name with PhotoFilterAnalytics.
 */
package io.meltelor.image

import android.content.Context
import io.meltelor.image.analytics.PhotoFilterAnalytics
import io.meltelor.image.model.Filter
import io.meltelor.image.repository.FilterRepository
import io.reactivex.Single
import jp.co.cyberagent.android.gpuimage.GPUImageView

class EditorControllerImpl(context: Context) : EditorController {
    private val filterRepository: FilterRepository = FilterRepository.instance()
    private val engine = ImageEditorEngine(context)
    override fun setAdjustmentValue(value: Int) {
        engine.adjustCurrent(value)
    }

    override fun selectAdjuster(action: String) {
        engine.selectAdjuster(action)
    }

    override fun getFilters(): Single<List<Filter>> {
        return filterRepository.loadFilters()
    }

    override fun getCurrentFilter(): Filter? {
        return engine.currentFilter
    }

    override fun setGpuImageView(gpuImageView: GPUImageView) {
        engine.setGpuImageView(gpuImageView)
    }

    override fun applyFilter(filter: Filter) {
        // Tracking runs before the engine call, so the name is recorded whatever then happens to
        // the filter load.
        PhotoFilterAnalytics.trackFilterApplied(filter.name)
        engine.applyFilter(filter)
    }
}
