/*
 * Loads the filter list for the image editor screen and works out the filter packs from it. It
 * connects list selections, the premium banner and the intensity slider to an EditorController.
 * setContext must run before onAttached, because the controller is created there and onAttached,
 * currentFilter and every forwarding method use it. Filter list positions are offset by one,
 * because item 0 in the list is "no filter".
 */
package io.meltelor.image.filters

import android.content.Context
import com.syvania.core.AppStateSource
import com.syvania.core.BaseApplication
import com.syvania.core.presenter.BasePresenter
import io.meltelor.image.EditorController
import io.meltelor.image.EditorControllerImpl
import io.meltelor.image.Logger
import io.meltelor.image.model.Filter
import io.meltelor.image.model.FilterPack
import io.meltelor.image.ui.fragment.ImageEditorFragment

class FilterPresenter : BasePresenter<ImageEditorFragment>() {

    private lateinit var editorController: EditorController

    val purchaseManager: AppStateSource
        get() = BaseApplication.instance

    private var filters = listOf<Filter>()

    private var filterPacks = listOf<FilterPack>()

    val currentFilter: Filter?
        get() = editorController.getCurrentFilter()

    private fun updateFilters(view: ImageEditorFragment, loadedFilters: List<Filter>) {
        // Builds one pack per distinct bundleName and bundleId pair, in the order each first
        // appears among the filters.
        filterPacks = loadedFilters.map {
            FilterPack(it.bundleName, it.bundleId)
        }.distinct().toMutableList()
        filters = loadedFilters
        view.setFilterData(loadedFilters, filterPacks)
    }

    override fun setContext(context: Context) {
        super.setContext(context)
        editorController = EditorControllerImpl(context)
    }

    override fun onAttached() {
        super.onAttached()
        view?.let { view ->
            editorController.setGpuImageView(view.binding.ivGpu)
            // The filter and pack lists are filled in only when this load succeeds.
            editorController.getFilters().doOnSuccess {
                updateFilters(view, it)
            }.subscribe()
        }
    }

    fun setAdjustValue(intensity: Int) {
        editorController.setAdjustmentValue(intensity)
    }

    fun selectAdjustment(action: String) {
        Logger.info("apply $action")
        view ?: return
        editorController.selectAdjuster(action)
    }

    /**
     * True when the app state is ready, or when the current filter is not premium; no current
     * filter counts as not premium.
     */
    fun isFilterActive() = purchaseManager.isReady || currentFilter?.isPremium != true

    fun selectPack(pack: FilterPack) {
        val position = filters.indexOfFirst {
            it.bundleId == pack.bundleId
        }
        // Plus one skips the "no filter" item. A pack with no filters gives -1 here, so the list
        // scrolls to position 0.
        view?.scrollFilters(position + 1)
    }

    fun onFilterSelected(position: Int) {
        // position 0 is no filter item, so get filter +1 behind it
        if (position < 1 || filters.lastIndex < position-1)
            return
        val filter = filters[position - 1]
        val index = filterPacks.indexOfFirst {
            it.bundleId == filter.bundleId
        }
        view?.scrollPacks(index)
        // The banner shows the filter's premium flag only while the app state is not ready;
        // otherwise it is hidden.
        if (!purchaseManager.isReady) {
            view?.showPremiumBanner(filter.isPremium)
        } else {
            view?.showPremiumBanner(false)
        }
    }

    fun applyFilter(filter: Filter) {
        Logger.info("switch filter to $filter")
        view?.let {
            editorController.applyFilter(filter)
            // Each filter change resets the intensity slider to its maximum.
            it.binding.layoutIntensity.sbIntensity.let {
                it.progress = it.max // intensity auf max setzen bei filter wechsel
            }
        }
    }

}
