/*
 * Wraps one SDK interstitial and acts as its listener, tracking a numeric lifecycle state that it
 * publishes through a BehaviorSubject. loadAd sets LOADING, and SDK callbacks then move the state
 * through LOADED, IMPRESSION, CLICKED, CLOSED or LOAD_FAILED. show() displays the ad only when the
 * SDK reports it loaded and not loading, and otherwise records a failure event. The codes are
 * local to this class: 202 means DISABLED here but NOT_CACHED in BannerAd.
 */
package app.ads.format;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ads.analytics.AdEvents;
import app.ads.errors.AdErrorCodes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.syvania.core.log.AppLogger;

import io.reactivex.subjects.BehaviorSubject;

public class InterstitialAd extends AdListener {

    @NonNull
    private final com.google.android.gms.ads.InterstitialAd interstitial;

    @NonNull
    private String adUnitId = "";

    private final int interstitialId;

    private int state;

    @NonNull
    private final BehaviorSubject<Integer> stateSubject;

    public InterstitialAd(@NonNull Context context, int interstitialId) {
        this.interstitialId = interstitialId;
        // NOT_CACHED
        this.state = 204;
        this.stateSubject = BehaviorSubject.create();
        this.interstitial = new com.google.android.gms.ads.InterstitialAd(context);
        this.interstitial.setAdListener(this);
    }

    private void log(String message) {
        AppLogger.verboseFormat("INTERSTITIAL", "#%d: %s", interstitialId, message);
    }

    private void updateState(int state) {
        if (this.state == state) {
            return;
        }
        log("State update: " + stateName(state));
        this.state = state;
        stateSubject.onNext(state);
    }

    // ad closed
    @Override
    public void onAdClosed() {
        // CLOSED is accepted by isReadyToShow, so after closing it turns true again if a unit id
        // is set.
        updateState(105);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Code to be executed when an ad request fails.
        updateState(201);
        log(String.format("onAdFailedToLoad: %s", AdErrorCodes.messageFor(errorCode)));
        AdEvents.logInterstitialLoadFailed(AdErrorCodes.messageFor(errorCode));
    }

    // impression recorded
    @Override
    public void onAdImpression() {
        updateState(103);
    }

    // user left the app
    @Override
    public void onAdLeftApplication() {
        AppLogger.info("INTERSTITIAL", "Interstitial #" + interstitialId + ": onAdLeftApplication");
    }

    // ad loaded
    @Override
    public void onAdLoaded() {
        updateState(102);
    }

    /**
     * False while LOADING or LOADED and after a click: once onAdClicked sets 104, this stays false
     * until onAdClosed sets 105.
     */
    public boolean isReadyToShow() {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        // IMPRESSION, NOT_CACHED, CLOSED, ERROR or LOAD_FAILED
        return this.state == 103
                || this.state == 204
                || this.state == 105
                || this.state == 200
                || this.state == 201;
    }

    @NonNull
    public BehaviorSubject<Integer> getStateObservable() {
        return this.stateSubject;
    }

    public boolean isLoaded() {
        return this.interstitial.isLoaded();
    }

    public void loadAd(@NonNull AdRequest adRequest) {
        log("Request load Ad");
        updateState(101);
        this.interstitial.loadAd(adRequest);
    }

    public void setAdUnitId(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
        this.interstitial.setAdUnitId(adUnitId);
    }

    public void show() {
        // still loading
        if (this.interstitial.isLoading()) {
            log("Loading. Cannot show");
            AdEvents.logInterstitialShowFailed("loading");
            return;
        }
        // not loaded
        if (!this.interstitial.isLoaded()) {
            log("Not loaded. Cannot show");
            // ERROR marks a show attempt with no cached ad and is a state that isReadyToShow
            // accepts.
            updateState(200);
            AdEvents.logInterstitialShowFailed("not_cached");
            return;
        }
        // show the loaded ad
        this.interstitial.show();
        // Logged when show is called, separately from the SDK's onAdImpression callback.
        AdEvents.logInterstitialImpression();
    }

    // ad clicked
    @Override
    public void onAdClicked() {
        updateState(104);
    }

    public static String stateName(int state) {
        switch (state) {
            case 101:
                return "LOADING";
            case 102:
                return "LOADED";
            case 204:
                return "NOT_CACHED";
            case 103:
                return "IMPRESSION";
            case 200:
                return "ERROR";
            case 203:
                return "CANNOT_SHOW";
            case 104:
                return "CLICKED";
            case 105:
                return "CLOSED";
            case 202:
                return "DISABLED";
            case 201:
                return "LOAD_FAILED";
            default:
                return "UNKNOWN";
        }
    }
}
