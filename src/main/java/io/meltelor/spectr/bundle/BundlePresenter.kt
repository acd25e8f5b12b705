/*
 * Runs the bundle detail screen: on attach it reads the bundle and the rewarded and locked flags
 * from the fragment arguments, then keeps the get buttons in sync with stored and new purchases.
 * onPresetClick picks a path: premium, owned or free bundles download at once; otherwise the
 * subscription screen opens, or, for rewarded unlocked bundles, a rewarded ad runs whose reward
 * events lead to a download, with an interstitial or a promo dialog as fallbacks. Only one
 * download runs at a time through downloadDisposable; it shares the resulting file through a
 * FileProvider URI and emits the preset on presetChanges(). Progress shows from subscription until
 * termination for both the ad wait and the download.
 */
package io.meltelor.spectr.bundle

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import app.ads.AdManager
import app.ads.consent.ConsentManager
import app.billing.codes.toException
import app.billing.event.BaseEvent
import app.billing.event.BillingErrorEvent
import app.billing.event.PurchaseEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.syvania.core.extensions.isLive
import com.syvania.core.promo.app.AppPromoDialog
import io.meltelor.media.storage.MediaRepository
import io.meltelor.spectr.R
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.analytics.ShopEvents
import io.meltelor.spectr.billing.PlanPreferences
import io.meltelor.spectr.getAppState
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.model.PresetMeta
import io.meltelor.spectr.presets.PresetRepository
import io.meltelor.spectr.data.remoteconfig.RemoteConfig
import io.meltelor.spectr.prefs.AppPreferences
import io.meltelor.spectr.ui.fragment.BundleFragment
import io.meltelor.spectr.ui.fragment.SubscriptionsFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.TimeUnit

class BundlePresenter : BasePresenter<BundleFragment>() {
    private val consentManager: ConsentManager = ConsentManager.getInstance()
    private val adsManager: AdManager = AdManager.getInstance()
    private val presetRepository: PresetRepository = PresetRepository.getInstance()
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
    /**
     * Null until onAttached, so isPurchased reports false before then.
     */
    private var purchases: PlanPreferences? = null
    /**
     * Set once from remote config in init; it stays false until that call succeeds, which keeps
     * the try button disabled.
     */
    private var premium: Boolean = false
    private var bundle: Bundle = Bundle.empty()
    /**
     * Taken from the fragment arguments; both flags default to false when absent.
     */
    private var rewarded: Boolean = false
    private var locked: Boolean = false
    /**
     * Held so that only one download runs at a time and so detach can cancel it.
     */
    private var downloadDisposable: Disposable? = null
    private val mediaLibrary: MediaRepository = MediaRepository.getInstance()
    private val permissions = arrayOf<String>("android.permission.READ_EXTERNAL_STORAGE")
    private val presetSubject = PublishSubject.create<PresetMeta>()
    /**
     * Set by reward event 105 and consumed by 106, so a download needs a 105 before the 106; a 106
     * on its own does nothing.
     */
    private var rewardEarned = false

    init {
        RemoteConfig.presetTryEnabled()
                .doOnSuccess(this::onPremiumChanged)
                .subscribe()
    }

    private fun isPurchased(): Boolean {
        // An entitlement counts under the bundle sku or its "_offer" variant, e.g. for sku s,
        // owning either s or s_offer; before prefs exist the set is empty.
        val skus = purchases?.ownedSkus ?: emptySet()
        return skus.any {
            it == bundle.sku || it == bundle.sku + "_offer"
        }
    }

    private fun onBillingResult(event: BaseEvent) {
        SpectrLog.info("On billing flow complete on $event")
        when (event) {
            is PurchaseEvent -> {
                ShopEvents.logBundlePurchased(bundle.sku)
                view?.updateGetButtons(
                        bundle.isPaid,
                        settings.isPremium || isPurchased(),
                        rewarded)
            }
            else -> {
                // Every non-purchase event is handled as a BillingErrorEvent; the cast throws for
                // any other subtype.
                val error = event as BillingErrorEvent
                when (error.responseCode) {
                    // Flow canceled by the user
                    1 -> {
                    }
                    else -> {
                        view?.showErrorDialog(R.string.error_on_purchase_flow)
                    }
                }
                // Logged and reported for every error code, including the canceled flow, although
                // only the other codes show a dialog.
                crashlytics.log("SKU = ${bundle.sku}")
                crashlytics.recordException(toException(error.responseCode))
                crashlytics.sendUnsentReports()
            }
        }
    }

    private fun onBillingError(e: Throwable) {
        SpectrLog.error("Error on subscription flow", e)
        view?.showMessageRes(R.string.error_on_purchase_flow)
    }

    private fun onEntitlementChanged(sku: String) {
        // The sku argument is not read: the buttons are recomputed from bundle state and stored
        // entitlements, and a locked bundle is shown as paid even when isPaid is false.
        view?.updateGetButtons(
                bundle.isPaid || locked,
                settings.isPremium || isPurchased(),
                rewarded)
    }

    private fun onRewardEvent(reward: Int) {
        when (reward) {
            105 -> {
                rewardEarned = true
            }
            106 -> {
                if (rewardEarned) {
                    downloadCurrent()
                    rewardEarned = false
                }
            }
        }
    }

    private fun showPromo() {
        // Without an attached fragment manager, both the promo and the download after it are
        // skipped.
        val fm = view?.fragmentManager ?: return
        ShopEvents.logRecentRewardType("PROMO")
        AppPromoDialog.newBuilder()
                .setShowClose(true)
                .setLayoutRes(R.layout.dialog_app_promo_1)
                .setIconRes(R.drawable.app_promo_1)
                .setPositiveTextRes(R.string.app_promo_1_positive_btn)
                .setTitleRes(R.string.app_promo_1_title)
                .setMessageRes(R.string.app_promo_1_message)
                .setFragmentManager(fm)
                .show()
                .doOnSuccess(this::onPromoResult)
                .subscribe()
    }

    private fun onPromoResult(result: Int?) {
        // Only result 100 opens the store page; any other result, null included, goes straight to
        // the download.
        if (result == 100) {
            val uri = "market://details?id=example.promo.app"
            val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            try {
                view?.activity?.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                SpectrLog.warn("AppPromo. failed to open Play Store")
            }
        }
        // Runs for every promo result, so the promo always ends in a download of the current
        // preset.
        downloadCurrent()
    }

    private fun onPremiumChanged(newPremium: Boolean) {
        premium = newPremium
    }

    private fun downloadCurrent() {
        // Downloads whatever preset the view currently reports; nothing happens without a view or
        // a preset.
        view?.presetMeta?.let { downloadPreset(it) }
    }

    private fun downloadPreset(meta: PresetMeta) {
        // A second request while one is in flight is dropped, not queued.
        if (downloadDisposable.isLive()) {
            SpectrLog.info("Download $meta skipped. Already loading")
            return
        }
        SpectrLog.info("Download $meta")
        // Callbacks run on the main thread; doOnSubscribe shows progress and doFinally hides it
        // after success, error or disposal. The empty error consumer keeps errors, already logged
        // by doOnError, from reaching RxJava's global error handler.
        downloadDisposable = presetRepository.getPreset(meta)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { onDownloadSuccess(meta, it) }
                .doOnError { onDownloadError(meta, it) }
                .doOnSubscribe(this::onDownloadStart)
                .doFinally(this::onDownloadFinish)
                .subscribe({}, {})
    }

    private fun onDownloadSuccess(meta: PresetMeta, dngPath: String) {
        ShopEvents.logPresetDownloaded(meta.name)
        // Nothing is shared once the view has been detached by the time the download succeeds.
        view?.context?.let { exportToLightroom(it, dngPath) }
        presetSubject.onNext(meta)
    }

    private fun onDownloadError(meta: PresetMeta, e: Throwable) {
        SpectrLog.errorWithCause("Error on downloading $meta", e)
    }

    private fun onDownloadStart(d: Disposable) {
        view?.setProgressVisible(true)
    }

    private fun onDownloadFinish() {
        view?.setProgressVisible(false)
    }

    private fun startAd() {
        // With an ad already loaded, the reward stream is followed directly, with no timeout and
        // no progress indicator.
        if (adsManager.isRewardedLoaded) {
            adsManager.rewardedStateObservable
                    .doOnNext(this::onAdReward)
                    .subscribe()
                    .also { disposables.add(it) }
        } else {
            // If no rewarded ad is loaded yet, this waits for one for at most five seconds. On
            // timeout or error, onAdError falls back to an interstitial with a download, or to
            // the promo.
            // Wait at most five seconds for the ad, then continue with the reward events
            adsManager.rewardedLoadedObservable
                    .take(1)
                    .firstOrError()
                    .ignoreElement()
                    .timeout(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .doOnComplete(this::onAdDismissed)
                    .andThen(adsManager.rewardedStateObservable)
                    .doOnNext(this::onAdRewardResult)
                    .doOnError(this::onAdError)
                    .doOnSubscribe(this::onAdStart)
                    .doFinally(this::onAdComplete)
                    .subscribe({}, {})
                    .also { disposables.add(it) }
        }
    }

    private fun onAdReward(reward: Int) {
        onRewardEvent(reward)
    }

    /**
     * Runs when an ad loads within the wait, before any reward events arrive.
     */
    private fun onAdDismissed() {
        view?.setProgressVisible(false)
        ShopEvents.logRecentRewardType("REWARDED")
    }

    private fun onAdRewardResult(reward: Int) {
        onRewardEvent(reward)
    }

    /**
     * Reached on the five-second timeout or on any error from the reward stream.
     */
    private fun onAdError(e: Throwable) {
        view?.setProgressVisible(false)
        if (adsManager.isInterstitialLoaded) {
            ShopEvents.logRecentRewardType("INTERSTITIAL")
            adsManager.showInterstitial()
            downloadCurrent()
        } else {
            showPromo()
        }
    }

    private fun onAdStart(d: Disposable) {
        view?.setProgressVisible(true)
    }

    private fun onAdComplete() {
        view?.setProgressVisible(false)
    }

    private fun exportToLightroom(context: Context, path: String) {
        SpectrLog.info("Exporting to Lightroom $path")
        // The authority must match a provider declared for this app and the path must lie in its
        // shared roots, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
                context,
                "io.meltelor.spectr.provider",
                File(path)
        )
        val intent = Intent(Intent.ACTION_SEND)
        with(intent) {
            // Lets the receiving app read the content URI without any storage permission.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // Restricts the share to one fixed package; the chooser wraps this targeted intent.
            `package` = "com.adobe.lrmobile"
            type = "image/dng"
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        context.startActivity(Intent.createChooser(intent, "Share"))
    }

    fun presetChanges(): Observable<PresetMeta> {
        return presetSubject
    }

    fun startPurchase(activity: FragmentActivity) {
        val appState = activity.getAppState()
        val gift = appState.hasOffer()
        // With an active offer the "_offer" sku is bought, which isPurchased also accepts.
        val sku = if (gift) bundle.sku + "_offer" else bundle.sku
        purchaseManager.purchase(activity, sku, "inapp")
                .doOnSuccess(this::onBillingResult)
                .doOnError(this::onBillingError)
                .subscribe()
    }

    fun updateActions(presetMeta: PresetMeta) {
        // Enabled only when the remote-config flag is on, bundleId is at least 2700 and the bundle
        // is not rewarded, so bundleId 2699 keeps it off; selected is always false.
        val enabled = premium &&
                presetMeta.bundleId >= 2700 &&
                !rewarded
        val selected = false
        view?.updateTryButton(enabled, selected)
    }

    fun onPresetBound(presetMeta: PresetMeta) {
        if(view == null) return
    }

    override fun onAttached() {
        super.onAttached()
        // Requires an attached view, since the !! throws otherwise.
        purchases = AppPreferences(view!!.requireContext())
        view?.arguments?.let {
            // Without a "BUNDLE" argument, the field keeps Bundle.empty().
            it.getParcelable<Bundle>("BUNDLE")?.apply {
                bundle = this
            }
            rewarded = it.getBoolean("REWARDED", false)
            locked = it.getBoolean("LOCKED", false)
            // Logging and showBundle run only when the fragment has arguments.
            ShopEvents.logViewItem(bundle)
            view?.showBundle(bundle)
        }
        purchaseManager.purchaseUpdates()
                // The buttons are set for the stored purchases first, then after each purchase sync.
                .startWith("")
                .distinctUntilChanged()
                .observeOn(settings.uiScheduler())
                .doOnNext(this::onEntitlementChanged)
                .subscribe()
                .also { disposables.add(it) }
    }

    override fun onDestroyed() {
        super.onDestroyed()
        SpectrLog.debug("BundlePresenter. Unbind")
    }

    override fun detach() {
        super.detach()
        // Disposing also runs doFinally, which hides progress through the nullable view.
        downloadDisposable?.dispose()
    }

    fun onPresetClick(meta: PresetMeta) {
        // Example: a paid, unowned bundle with rewarded true and locked false starts an ad; the
        // same bundle with rewarded false or locked true opens the subscription screen.
        if (settings.isPremium || isPurchased() || bundle.isFree) {
            downloadPreset(meta)
        } else {
            if (!rewarded || locked) {
                view?.apply { SubscriptionsFragment.show(requireActivity()) }
            } else {
                startAd()
            }
        }
    }
}
