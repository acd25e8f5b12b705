/*
 * Shows the store's bundle list. On attach it subscribes to the repository's bundle stream and
 * reorders each list through sortBundles before switching to the main thread. It then hands the
 * list to the fragment, showing the progress view on subscription and hiding it on delivery and
 * termination. startLoad requests more bundles only until the repository reports them fully
 * loaded.
 */
package io.meltelor.spectr.bundle

import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.presets.PresetRepository
import io.meltelor.spectr.ui.fragment.StoreFragment

internal class StorePresenter : BasePresenter<StoreFragment>() {
    private val bundleRepository = PresetRepository.instance

    // Free bundles first, the rest by descending position
    private fun sortBundles(bundles: MutableList<Bundle>): MutableList<Bundle> {
        // Sorting happens only while settings are not ready; otherwise the list passes through
        // unchanged. For example, A free at 1, B paid at 5, C paid at 3 and D free at 4 sort to D,
        // A, B, C.
        return if (!settings.isReady) {
            // Two free bundles, like two paid ones, go by position.
            bundles.sortedWith { b1, b2 ->
                when {
                    b1.isFree && !b2.isFree -> -1
                    b2.isFree && !b1.isFree -> 1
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

    private fun showProgress(disposable: Disposable) {
        view?.view?.findViewById<View?>(ViewIds.progress)?.visibility = View.VISIBLE
    }

    override fun onAttached() {
        super.onAttached()
        disposables.add(bundleRepository.observeBundles()
                .map { bundles -> sortBundles(bundles.toMutableList()) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { b -> showBundles(b) }
                .doFinally { hideProgress() }
                .doOnSubscribe { disposable -> showProgress(disposable) }
                .subscribe())
    }

    fun startLoad() {
        if (!bundleRepository.isBundlesFullyLoaded()) {
            view?.scheduleRefresh()
            bundleRepository.loadBundles()
        }
    }
}
