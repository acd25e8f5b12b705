/*
 * Keeps one RewardedAdUnit loaded and shows it on request. While enabled, startStateMonitoring
 * subscribes to the unit's states and onStateChanged reacts to them: CLOSED records the show time
 * and impression count and reloads at once, while ERROR or LOAD_FAILED retries the load after 10
 * seconds. Every state is then passed on through a PublishSubject, which both show() and
 * getLoadedSignal() hand to callers. disable clears the monitoring, and enable starts it again and
 * loads. show() waits for the next activity event from LifecycleManager before showing.
 */
package app.ads.manager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.ads.format.RewardedAdUnit
import app.ads.prefs.AdsPreferences
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.log.AppLogger
import com.google.android.gms.ads.AdRequest
import com.google.ads.mediation.admob.AdMobAdapter
import io.reactivex.subjects.PublishSubject
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class RewardedManager(
    context: Context,
    adUnit: String,
    isEnabled: Boolean,
    preferences: AdsPreferences
) {

    /**
     * compareAndSet in enable and disable acts only on a real change, so a second enable does not
     * start another load.
     */
    private val enabled = AtomicBoolean(isEnabled)
    private val rewardedUnit: RewardedAdUnit = RewardedAdUnit(context, adUnit, 1)
    private var adRequest: AdRequest? = null
    /**
     * Callers see only the states emitted after they subscribe, with no replay.
     */
    private val stateSubject: PublishSubject<Int> = PublishSubject.create<Int>()
    private val lifecycleManager = LifecycleManager.getInstance()
    private val disposables = CompositeDisposable()
    private val preferences: AdsPreferences
    private var stateSubscription: Disposable? = null


    init {
        this.preferences = preferences
        // Built with an empty extras bundle, so a request exists before the first load.
        buildAdRequest(Bundle.EMPTY)

        if (enabled.get()) {
            startStateMonitoring()
            loadIfReady()
        }
    }

    /**
     * Loads rewarded ad if a request is built and the unit can load.
     */
    private fun loadIfReady() {
        if (adRequest == null) {
            return
        }
        // Skips while the unit is LOADING or LOADED, among other states, so a load never replaces
        // a pending or ready ad.
        if (!rewardedUnit.isAvailable) {
            return
        }
        rewardedUnit.loadAd(adRequest!!)
        AppLogger.info("REWARDED", "request cache Ad")
    }

    private fun scheduleLoad() {

        // The timer is not added to disposables, so clearing them does not cancel a pending retry.
        Completable.timer(
            10,
            TimeUnit.SECONDS,
            AndroidSchedulers.mainThread()
        )
            .doOnComplete {
                loadIfReady()
            }
            .subscribe()
    }

    private fun show(activity: Activity) {
        rewardedUnit.show(activity)
    }

    fun disable() {
        if (enabled.compareAndSet(true, false)) {
            AppLogger.debug("REWARDED", "Disabled")
            // Clearing disposes stateSubscription, which lets the isDisposed check in
            // startStateMonitoring subscribe again on enable.
            disposables.clear() // Clear all subscriptions
        }
    }

    fun enable() {
        if (enabled.compareAndSet(false, true)) {
            AppLogger.debug("REWARDED", "Enabled")
            startStateMonitoring()
            loadIfReady()
        }
    }


    /**
     * Emits once for each LOADED state that passes through onStateChanged, so nothing arrives
     * while monitoring is stopped.
     */
    fun getLoadedSignal(): Observable<Unit> {
        return stateSubject
            .filter { isLoadedState(it) }
            .map { toUnit(it) }
    }

    private fun isLoadedState(state: Int) = state == 102

    private fun toUnit(type: Int) = Unit



    private fun startStateMonitoring() {
        // Keeps a live subscription from being doubled, which would repeat every side effect.
        if (stateSubscription != null && stateSubscription!!.isDisposed == false) {
            return
        }

        stateSubscription = rewardedUnit.stateObservable
            .doOnNext { onStateChanged(it) }
            .doOnError { AppLogger.errorWithThrowable("REWARDED", "Error on Rewarded state monitoring", it) }
            .doOnSubscribe { AppLogger.verbose("REWARDED", "Start state monitoring") }
            .doOnDispose { AppLogger.verbose("REWARDED", "Stop state monitoring") }
            .subscribe()
            .also { disposables.add(it) }
    }


    private fun onStateChanged(state: Int) {
        when (state) {
            106 -> {
                preferences.saveRewardedShowTime()
                preferences.incrementRewardedImpressionCount()
                loadIfReady()
            }

            200, 201 -> scheduleLoad() //Failed
        }
        // Forwarded after the side effects, so a CLOSED subscriber sees it only after the reload
        // was requested.
        stateSubject.onNext(state)
    }

    /**
     * Checks if rewarded ad is loaded and ready to show.
     */
    fun isReady(): Boolean = rewardedUnit.isLoaded


    /**
     * Builds the ad request for rewarded video ads.
     */
    fun buildAdRequest(argsToAdd: Bundle) {
        this.adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, argsToAdd)
            .build()
    }


    /**
     * Shows the rewarded ad to the user on the next activity event.
     * Returns state signal for UI updates.
     */
    fun show(): Observable<Int> {
        if (!enabled.get()) {
            AppLogger.info("REWARDED", "Disabled")
            // While disabled, callers get one CANNOT_SHOW (203) and completion instead of the live
            // stream.
            return Observable.just(203)
        }
        // Takes only the next activity event, and singleOrError fails if the stream ends empty.
        // The subscription is not tracked.
        lifecycleManager.getActivityEvents()
            .take(1L)
            .singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { show(it) }
            .subscribe()
        // The returned stream carries every later state, so callers filter and dispose it
        // themselves.
        return stateSubject
    }
}
