/*
 * Wraps one Google Mobile Ads rewarded ad and reports its lifecycle as integer state codes, with
 * names taken from STATE_NAMES. loadAd builds a fresh RewardedAd, starts loading it with
 * loadCallback and moves to LOADING. The SDK callbacks then move the state to LOADED or
 * LOAD_FAILED, and after show to IMPRESSION, REWARDED, CLOSED or CANNOT_SHOW. setState pushes each
 * real change into a subject that the init block and outside observers share. show needs loadAd to
 * have run first, since rewardedAd is lateinit.
 */
package app.ads.format

import android.app.Activity
import android.content.Context
import app.ads.analytics.AdEvents
import app.ads.errors.AdErrorCodes
import com.syvania.core.log.AppLogger
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable

/**
 * instanceId is used only in log lines, to tell instances apart.
 */
class RewardedAdUnit(private val context: Context, private val adUnit: String, private val instanceId: Int) {
    companion object StateNames {
        private val STATE_NAMES = mapOf(
            101 to "LOADING",
            102 to "LOADED",
            103 to "IMPRESSION",
            104 to "CLICKED",
            105 to "REWARDED",
            106 to "CLOSED",
            200 to "ERROR",
            201 to "LOAD_FAILED",
            202 to "DISABLED",
            203 to "CANNOT_SHOW",
            204 to "NOT_CACHED"
        )
        /**
         * Any code missing from the map, such as 999, is named "UNKNOWN".
         */
        fun getStateName(state: Int): String = STATE_NAMES[state] ?: "UNKNOWN"
    }
    /**
     * Starts as NOT_CACHED (204), which isAvailable accepts, so a first load is allowed.
     */
    private var state = 204
    /**
     * Has no seed value, so the starting 204 is never emitted and subscribers see nothing until
     * the first change.
     */
    private val stateSubject = BehaviorSubject.create<Int>()

    /**
     * Subscribes for the life of the object, and the returned disposable is not kept.
     */
    init {
        stateObservable
            .doOnNext{ trackImpression(it) }
            .subscribe()
    }

    /**
     * Only IMPRESSION (103) sends an analytics event, and every other code, listed or not, does
     * nothing.
     */
    private fun trackImpression(state: Int) {
        when(state) {
            102 -> {}
            201 -> {}
            105 -> {}
            103 -> AdEvents.logRewardedImpression()
        }
    }

    private fun log(message: String) {
        AppLogger.verboseFormat("REWARDED", "#%d: %s", instanceId, message)
    }
    private val loadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
        override fun onRewardedAdLoaded() {
            log("[Callback] onLoaded")
            setState(102)
        }
        override fun onRewardedAdFailedToLoad(errorCode: Int) {
            setState(201)
            log(String.format("[Callback] onAdFailedToLoad: %s", AdErrorCodes.messageFor(errorCode)))
            AdEvents.logInterstitialLoadFailed(AdErrorCodes.messageFor(errorCode))
        }
    }
    private lateinit var rewardedAd: RewardedAd
    private val showCallback: RewardedAdCallback = object : RewardedAdCallback() {
        override fun onRewardedAdFailedToShow(error: Int) {
            log("[Callback] onFailedToShow")
            setState(203)
        }
        override fun onRewardedAdOpened() {
            log("[Callback] onImpression")
            setState(103)
        }
        override fun onRewardedAdClosed() {
            log("[Callback] onClosed")
            setState(106)
        }
        override fun onUserEarnedReward(reward: RewardItem) {
            log("[Callback] onReward")
            setState(105)
        }
    }
    /**
     * Repeated codes stop here before logging or emitting, so two failed shows in a row emit ERROR
     * once.
     */
    private fun setState(newState: Int) {
        if (state == newState) return
        log("State update: ${getStateName(newState)}")
        state = newState
        stateSubject.onNext(newState)
    }
    /**
     * True for IMPRESSION, NOT_CACHED, CLOSED, ERROR and LOAD_FAILED. It is false while LOADING or
     * LOADED, so no new load starts over a pending or ready ad.
     */
    val isAvailable: Boolean get() = listOf(103, 204, 106, 200, 201).contains(state)

    val stateObservable: Observable<Int> get() = stateSubject



    val isLoaded: Boolean get() = state == 102

    /**
     * Each call replaces rewardedAd, so show then uses the newest instance.
     */
    fun loadAd(adRequest: AdRequest) {
        log("Request load Ad")
        rewardedAd = RewardedAd(context, adUnit)
        rewardedAd.loadAd(adRequest, loadCallback)
        setState(101)
    }

    fun show(activity: Activity) {
        // Checks the SDK's own loaded flag rather than state, and a miss sets ERROR (200).
        if (!rewardedAd.isLoaded) {
            log("Not loaded. Cannot show")
            setState(200)
            AdEvents.logRewardedShowFailed("not_cached")
            return
        }
        rewardedAd.show(activity, showCallback)
    }
}
