package io.meltelor.spectr.bundle

import android.view.View
import app.ads.consent.ConsentManager
import e.b.d0.b.a
import e.b.e0.c_2
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.presets.PresetRepository
import io.meltelor.spectr.ui.fragment.RecentFragment

/**
 * Presenter for the recent bundles screen; it shows each emitted list without storing it.
 */
class RecentPresenter : BasePresenter<RecentFragment>() {
    private val billingClient = ConsentManager.getInstance()
    private val bundleRepository = PresetRepository.instance

    private fun showBundles(b: MutableList<Bundle>) {
        view?.view?.findViewById<View?>(ViewIds.progress)?.visibility = View.GONE
        view?.showBundles(b)
    }

    private fun hideProgress() {
        view?.view?.findViewById<View?>(ViewIds.progress)?.visibility = View.GONE
    }

    /**
     * The disposable is not used; the progress bar is shown when the subscription starts.
     */
    private fun showProgress(disposable: c_2) {
        view?.view?.findViewById<View?>(ViewIds.progress)?.visibility = View.VISIBLE
    }

    override fun onAttached() {
        super.onAttached()
        // The billing call runs only while settings are not ready.
        if (!settings.isReady) {
            billingClient.showConsentForm(view?.requireActivity())
        }

        // Results are handled on the main thread, and the subscription ends with the presenter.
        disposables.b(bundleRepository.observeRecent()
                .V(a.a())
                .u { b -> showBundles(b) }
                .o { hideProgress() }
                .v { disposable -> showProgress(disposable) }
                .h0())
    }

    /**
     * Refresh and load run only while the recent list is not fully loaded.
     */
    fun startLoad() {
        if (!bundleRepository.isRecentFullyLoaded) {
            view?.scheduleRefresh()
            bundleRepository.loadRecent()
        }
    }
}
