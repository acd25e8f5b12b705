/*
 * Shows the recent bundle list with a progress indicator. On attach it may show the consent form,
 * then subscribes to the repository's recent stream. Subscribing shows the progress view, and each
 * emitted list is copied into a local cache and passed to the fragment. Termination hides the
 * progress view again. startLoad asks for more only until the repository reports the recent list
 * fully loaded, and new lists arrive through that same stream.
 */
package io.meltelor.spectr.bundle

import android.view.View
import app.ads.consent.ConsentManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.meltelor.spectr.ViewIds
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.presets.PresetRepository
import io.meltelor.spectr.ui.fragment.RecentNewFragment

class RecentNewPresenter : BasePresenter<RecentNewFragment>() {
    private val consentManager = ConsentManager.getInstance()
    private val bundleRepository = PresetRepository.instance
    /**
     * Last list received, kept so hasBundleId can look up positions.
     */
    private val bundles = ArrayList<Bundle>()

    private fun showBundles(b: MutableList<Bundle>) {
        view?.view?.findViewById<View?>(ViewIds.progress)?.visibility = View.GONE
        bundles.clear()
        bundles.addAll(b)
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
            consentManager.showConsentForm(view?.requireActivity())
        }

        disposables.add(bundleRepository.observeRecent()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { b -> showBundles(b.toMutableList()) }
                .doFinally { hideProgress() }
                .doOnSubscribe { disposable -> showProgress(disposable) }
                .subscribe())
    }

    // True when the bundle with the given id sits at index 10 or later in the loaded list
    fun hasBundleId(bundleId: Int): Boolean {

        // indexOfFirst gives -1 for a missing id, which yields false; a match at index 12 gives
        // true, and one at index 3 gives false.
        return bundles.indexOfFirst { it.id == bundleId } >= 10
    }

    fun startLoad() {
        if (!bundleRepository.isRecentFullyLoaded()) {
            view?.scheduleRefresh()
            bundleRepository.loadRecent()
        }
    }
}
