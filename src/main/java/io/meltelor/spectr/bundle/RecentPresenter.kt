/*
 * Same flow as RecentNewPresenter, but without a local copy of the list. On attach it may show the
 * consent form, then observes the repository's recent bundles on the main thread. The progress
 * view is shown on subscription and hidden when a list arrives or the stream ends. startLoad
 * triggers a fetch only while the recent list is not fully loaded.
 */
package io.meltelor.spectr.bundle

import android.view.View
import app.ads.consent.ConsentManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.presets.PresetRepository
import io.meltelor.spectr.ui.fragment.RecentFragment

class RecentPresenter : BasePresenter<RecentFragment>() {
    private val consentManager = ConsentManager.getInstance()
    private val bundleRepository = PresetRepository.instance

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
        // The consent form is shown only while settings are not ready.
        if (!settings.isReady) {
            // Passes null when the presenter has no view.
            consentManager.showConsentForm(view?.requireActivity())
        }

        disposables.add(bundleRepository.observeRecent()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { b -> showBundles(b.toMutableList()) }
                .doFinally { hideProgress() }
                .doOnSubscribe { disposable -> showProgress(disposable) }
                .subscribe())
    }

    fun startLoad() {
        // Once the repository reports everything loaded, calls do nothing and no refresh is
        // scheduled.
        if (!bundleRepository.isRecentFullyLoaded()) {
            view?.scheduleRefresh()
            bundleRepository.loadRecent()
        }
    }
}
