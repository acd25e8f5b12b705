package app.ads.manager

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.syvania.ads.view.BannerView
import com.syvania.ads.view.NoOpBannerView
import com.syvania.core.log.AppLogger
import app.ads.config.AdConfig
import app.ads.format.BannerAd
import app.ads.prefs.AdsPreferences
import app.ads.view.AdViewHost
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Keeps two banner units with ids 1 and 2. One of them is on screen while the other loads, and the
 * host view switches between them.
 */
class BannerManager(context: Context, isEnabled: Boolean, preferences: AdsPreferences) {
    private var adRequest: AdRequest? = null
    private val units: Array<BannerAd>
    private var bannerView: AdViewHost
    private var enabled: Boolean = true
    private val preferences: AdsPreferences
    /**
     * The id of the unit on screen, taken from the view state. 0 means none has been shown, so
     * cacheNextUnit may pick either unit.
     */
    private var currentBannerId: Int = 0

    // Disposable references for proper cleanup
    private val disposables = CompositeDisposable()
    private var visibilitySubscription: Disposable? = null
    private var impressionSubscription: Disposable? = null
    private var stateSubscription: Disposable? = null
    private var cacheSubscription: Disposable? = null
    private var swapSubscription: Disposable? = null



    init {
        this.bannerView = NoOpBannerView()
        this.units = arrayOf(BannerAd(context, 1), BannerAd(context, 2))
        this.enabled = isEnabled
        this.preferences = preferences
    }

    fun isEnabled() = enabled



    /**
     * Tracks which banner is shown and notifies its unit.
     * Skips tracking if ads are disabled.
     */
    private fun startImpressionTracking() {
        if (!isEnabled()) {
            AppLogger.verbose("BANNER", "disabled")
            return
        }
        if (impressionSubscription != null && impressionSubscription!!.isDisposed == false) return
        // Only ids 1 and 2 name a unit. The id is reduced by one to get the array index, so id
        // 2 tells units[1] it was shown.
        impressionSubscription = bannerView.observeImpressions()
            .filter{ it == 1 || it == 2 }
            .doOnNext { this.currentBannerId = it }
            .map{ it - 1 }
            .doOnNext {units[it].show()  }
            .doOnError{ AppLogger.errorWithThrowable("BANNER", "Error on Impression tracking", it) }
            .doOnSubscribe {
                AppLogger.verbose("BANNER", "Start Impression tracking")
            }
            .doOnDispose {
                AppLogger.verbose("BANNER", "Stop Impression tracking")
            }
            .subscribe()
            .also { disposables.add(it) }
    }


    /**
     * Starts monitoring banner ad state changes on both banner views.
     * Schedules cache on error and updates impression count on successful display.
     */
    private fun startStateMonitoring() {
        // Does nothing while a live subscription exists, so repeated onVisible calls do not
        // double-subscribe.
        if (stateSubscription != null && stateSubscription!!.isDisposed == false) return
        // Merges the state streams of both units, so a failure or impression from either unit goes
        // through onStateUpdate.
        stateSubscription = Observable.merge(
            units[0].stateObservable,
            units[1].stateObservable
        )
            .doOnNext { onStateUpdate(it) }
            .doOnError { AppLogger.errorWithThrowable("BANNER", "Error on banner state monitoring", it) }
            .doOnSubscribe { AppLogger.verbose("BANNER", "Start state monitoring") }
            .doOnDispose { AppLogger.verbose("BANNER", "Stop state monitoring") }
            .doOnComplete { AppLogger.verbose("BANNER", "State monitoring complete") }
            .doOnTerminate { AppLogger.verbose("BANNER", "State monitoring terminated") }
            .subscribe()
            .also { disposables.add(it) }
    }

    private fun onStateUpdate(state: Int) {
        AppLogger.debugFormat("BANNER", "On state update: %s", BannerAd.stateName(state))
        when (state) {
            // Either failure code retries after a delay instead of reloading at once.
            200, 201 -> scheduleCache() //Failed
            103 -> {
                // Once one unit records an impression, the other is preloaded so it is ready for
                // the next swap.
                cacheNextUnit()
                preferences.incrementBannerImpressionCount()
            }
        }
    }


    /**
     * Attaches both ad views (banner pairs) to the container for seamless swapping.
     * Skips if views are already attached to avoid duplicates.
     */
    private fun attachUnits() {
        // Any existing child is taken to mean both units are already attached; the views are never
        // added twice.
        if (bannerView.childCount != 0) {
            AppLogger.debugFormat("BANNER", "%s already has AdViews", bannerView)
            return
        }
        for (banner in units) {
            val adView = banner.getAdView()
            val parent = adView.parent
            // An AdView can have only one parent, so it is removed from the old container before
            // it is attached here.
            if (parent != null) {
                (parent as BannerView).removeView(adView)
            }
            bannerView.attachAdView(adView)
        }
    }


    /**
     * Loads an ad into the first unit that is not currently shown and is ready.
     * Skips if disabled.
     */
    private fun cacheNextUnit() {
        if (!isEnabled()) {
            AppLogger.verbose("BANNER", "disabled")
            return
        }
        AppLogger.verbose("BANNER", "Cache")
        for (banner in units) {
            // Loads at most one unit per call: the first one that is not on screen and reports
            // ready. Throws if no request has been built.
            if (banner.getBannerId() != currentBannerId && banner.isReadyToShow()) {
                AppLogger.verboseFormat("BANNER", "Cache on [%s]", banner.getBannerId())
                banner.loadAd(adRequest!!)
                break
            }
        }
    }


    /**
     * Schedules next ad cache after a delay (on error states).
     * Skips if a cache is already scheduled.
     */
    private fun scheduleCache() {
        // At most one delayed retry is pending at a time, so bursts of failures collapse into a
        // single cache after 5 s.
        if (cacheSubscription != null && cacheSubscription!!.isDisposed == false) {
            return
        }
        AppLogger.verbose("BANNER", "Schedule cache in 5s")

        // This timer is not added to disposables, so clearing subscriptions does not cancel a
        // pending retry.
        cacheSubscription = Completable.timer(
            5,
            TimeUnit.SECONDS,
            AndroidSchedulers.mainThread()
        )
            .doOnComplete { cacheNextUnit() }
            .subscribe()
    }


    /**
     * Starts a timer to swap banner views at configured intervals.
     * Skips if disabled or if a timer is already running.
     */
    private fun startSwapTimer() {
        if (!isEnabled()) {
            AppLogger.verbose("BANNER", "disabled")
            return
        }
        if (swapSubscription != null && swapSubscription!!.isDisposed == false) {
            return
        }
        // A missing value falls back to 15, and values of zero or below are also forced to 15. For
        // example, -5 gives a 15 s interval.
        val configuredRateSec = AdConfig.bannerRefreshRate.onErrorReturnItem(15).blockingGet()
        val refreshRateSec = if (configuredRateSec <= 0) 15 else configuredRateSec

        swapSubscription = Observable.interval(
            refreshRateSec.toLong(),
            TimeUnit.SECONDS,
            AndroidSchedulers.mainThread()
        )
            .doOnNext { swapBanners() }
            .doOnError { AppLogger.errorWithThrowable("BANNER", "Error on swap banners", it) }
            .doOnDispose { AppLogger.verbose("BANNER", "Stop swap") }
            .doOnSubscribe { AppLogger.verbose("BANNER", "Start swap timer") }
            .doOnComplete { AppLogger.verbose("BANNER", "Swap complete") }
            .doOnTerminate { AppLogger.verbose("BANNER", "Swap terminated") }
            .subscribe()
            .also { disposables.add(it) }
    }


    /**
     * Index 2 of the stack trace skips this getter and the method that reads it, which gives the
     * caller of that method. It is used only in log lines.
     */
    private val callerName: String
        get() = Throwable().stackTrace[2].methodName

    /**
     * Called when new BannerView is attached - starts tracking.
     * Cleans up old view if different, then starts tracking (if enabled).
     */
    fun onBannerAttached(banner: BannerView) {
        // Attaching the same view again is a no-op and keeps the running subscriptions.
        if (this.bannerView === banner) {
            return
        }
        if (disposables.size() > 0) {
            AppLogger.verboseFormat(
                "BANNER",
                "Cleaning old %s with %s (<- %s)",
                this.bannerView,
                banner,
                this.callerName
            )
            // Clearing the composite disposes every tracked subscription. The scheduled
            // retry timer is not among them.
            disposables.clear()
        }
        AppLogger.verboseFormat("BANNER", "onBannerAttached %s <- %s", banner, this.callerName)
        this.bannerView = banner
        if (this.enabled) {
            startVisibilityTracking()
        } else {
            banner.hide()
        }
    }


    /**
     * Called when BannerView is detached - cleans up if still the active view.
     */
    fun onBannerDetached(view: BannerView?) {
        if (view == null) {
            return
        }
        AppLogger.verboseFormat("BANNER", "onDetach %s <- %s", view, this.callerName)
        // Only the active view is torn down. A late detach from a replaced view leaves the new
        // view's subscriptions alone.
        if (this.bannerView == view && this.bannerView.tag == view.tag) {
            disposables.clear()
            // NoOpBannerView stands in so later calls never see a null view.
            this.bannerView = NoOpBannerView()
        }
    }


    /**
     * Stops state monitoring and automatic swapping timers.
     * Called when the banner is no longer visible.
     */
    fun stopTimers() {
        // Only these two are disposed. Impression and visibility tracking keep running, so
        // onVisible can restart the timers.
        stateSubscription?.dispose()
        swapSubscription?.dispose()
    }

    fun onVisible() {
        AppLogger.verbose("BANNER", "onVisible")
        attachUnits()
        startImpressionTracking()
        startStateMonitoring()
        startSwapTimer()
        // A one-off early swap 300 ms after becoming visible, so the first banner appears before
        // the full refresh interval runs out. This timer is not tracked in disposables.
        Completable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .doOnComplete {
                swapBanners()
            }
            .subscribe()
        cacheNextUnit()
    }


    /**
     * Swaps to the next banner view.
     * Only runs if enabled and the container has views and is visible.
     * Swaps if the next unit is loaded, or if the other unit is loaded to avoid getting stuck.
     */
    private fun swapBanners() {
        if (!isEnabled()) {
            AppLogger.verbose("BANNER", "Swap skipped. Disabled")
            return
        }
        if (bannerView.childCount == 0) {
            return
        }
        if (!this.bannerView.isVisible) {
            return
        }
        // The view's tag holds the unit id (1 or 2). Any other tag makes the swap a no-op.
        val nextTag = this.bannerView.nextView.tag as Int
        if (nextTag == 1 || nextTag == 2) {
            val nextIndex = nextTag - 1
            if (units[nextIndex].getState() == 102) {
                AppLogger.verbose("BANNER", "Swapped")
                bannerView.showNextBanner()
            } else if (units[if (nextIndex == 0) 1 else 0].getState() == 102) {
                AppLogger.verbose("BANNER", "Swapped to prevent stuck")
                bannerView.showNextBanner()
            } else {
                AppLogger.verbose("BANNER", "Swap skipped")
            }
        }
    }

    /**
     * Observes view visibility: calls onVisible() when shown and stopTimers() when hidden.
     * Skips if disabled.
     */
    private fun startVisibilityTracking() {
        if (!isEnabled()) {
            AppLogger.verbose("BANNER", "disabled")
            return
        }
        // The visible flag drives the lifecycle: true starts everything through onVisible and false
        // stops only the timers.
        visibilitySubscription = bannerView.observeVisible()
            .distinctUntilChanged()
                .doOnNext{ if(it) onVisible() else stopTimers() }
            .doOnError{ AppLogger.errorWithThrowable("BANNER", "Error on Visibility tracking", it) }
            .doOnSubscribe { AppLogger.verbose("BANNER", "Start Visibility tracking") }
            .doOnDispose { AppLogger.verbose("BANNER", "Stop Visibility tracking") }
            .subscribe()
            .also { disposables.add(it) }
    }

    /**
     * Detaches the banner view.
     */
    fun detach() {
        AppLogger.verbose("BANNER", "Detach")
        bannerView.hide()
    }


    /**
     * Disables the banner manager.
     * If the view is attached, detaches it and clears subscriptions.
     */
    fun disable() {
        AppLogger.verbose("BANNER", "Disabled")
        enabled = false
        // Subscriptions are cleared only while the view is attached; otherwise enabled = false
        // alone makes later callbacks exit early.
        if (isAttachedToWindow()) {
            detach()
            disposables.clear() // Clear all subscriptions
        }
    }


    /**
     * Re-enables the banner manager after being disabled and caches the next unit.
     */
    fun enable() {
        AppLogger.verbose("BANNER", "Enabled")
        enabled = true
        // Monitoring is not restarted here; it restarts on the next visibility event.
        cacheNextUnit()
    }


    /**
     * Checks if banner view is currently attached to window
     */
    fun isAttachedToWindow(): Boolean {
        return bannerView.isAttachedToWindow
    }


    /**
     * Builds the ad request for banner ads.
     * Adds optional AdMob network extras.
     */
    fun buildAdRequest(argsToAdd: Bundle?) {


        val builder = AdRequest.Builder()

        if (argsToAdd != null) {
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, argsToAdd)
        }

        this.adRequest = builder.build()
    }


    /**
     * Both units get the same size and ad unit id. The request is then rebuilt without extras,
     * replacing any extras passed to buildAdRequest.
     */
    fun setAdUnit(adUnit: String) {
        for (unit in units) {
            unit.setAdSize(AdSize.BANNER)
            unit.setAdUnitId(adUnit)

        }
        buildAdRequest(null)
        if (enabled)
            cacheNextUnit()
    }

    companion object
}
