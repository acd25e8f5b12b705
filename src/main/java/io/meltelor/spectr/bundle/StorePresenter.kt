package io.meltelor.spectr.bundle

import android.view.View
import e.b.d0.b.a
import e.b.e0.c_2
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.presets.PresetRepository
import io.meltelor.spectr.ui.fragment.StoreFragment

class StorePresenter : BasePresenter<StoreFragment>() {
    private val bundleRepository = PresetRepository.instance

    // Free bundles first, the rest by descending position
    private fun sortBundles(bundles: MutableList<Bundle>): MutableList<Bundle> {
        // Sorting happens only while settings are not ready; otherwise the list is passed through
        // unchanged.
        return if (!settings.isReady) {
            // With two free bundles the first argument wins, so their relative order is not
            // consistent.
            bundles.sortedWith { b1, b2 ->
                when {
                    b1.isFree -> -1
                    b2.isFree -> 1
                    else -> b2.position.compareTo(b1.position)
                }
            }.toMutableList()
        } else bundles
    }

    private fun showBundles(b: MutableList<Bundle>) {
        view?.view?.findViewById<View?>(ViewIds.progress)?.visibility = View.GONE
        view?.showBundles(b)
    }

    private fun hideProgress() {
        view?.view?.findViewById<View?>(ViewIds.progress)?.visibility = View.GONE
    }

    private fun showProgress(disposable: c_2) {
        view?.view?.findViewById<View?>(ViewIds.progress)?.visibility = View.VISIBLE
    }

    override fun onAttached() {
        super.onAttached()
        // Sorting happens before the switch to the main thread, so it runs on the thread that
        // emits.
        disposables.b(bundleRepository.observeBundles()
                .S { bundles -> sortBundles(bundles) }
                .V(a.a())
                .u { b -> showBundles(b) }
                .o { hideProgress() }
                .v { disposable -> showProgress(disposable) }
                .h0())
    }

    /**
     * Refresh and load run only while the bundles are not fully loaded.
     */
    fun startLoad() {
        if (!bundleRepository.isBundlesFullyLoaded) {
            view?.scheduleRefresh()
            bundleRepository.loadBundles()
        }
    }
}
