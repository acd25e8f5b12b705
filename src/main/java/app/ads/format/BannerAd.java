/*
 * Wraps one AdView and acts as its ad listener, tracking a numeric load state that it publishes
 * through a BehaviorSubject. Callers set a unit id and size, then call loadAd, which sets LOADING.
 * SDK callbacks then move the state to LOADED or LOAD_FAILED, and show() records an impression and
 * sets IMPRESSION. isReadyToShow is true only with an id and size set and while not loading or
 * holding a loaded, unshown ad. stateName maps codes to labels for logging.
 */
package app.ads.format;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ads.analytics.AdEvents;
import app.ads.errors.AdErrorCodes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syvania.core.log.AppLogger;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class BannerAd extends AdListener {

    private final int bannerId;

    @NonNull
    private final AdView adView;

    private String adUnitId;

    @NonNull
    private final BehaviorSubject<Integer> stateSubject;

    private int state;

    private AdSize adSize;


    public BannerAd(@NonNull Context context, int bannerId) {
        // create() has no initial value, so subscribers see nothing until the first change and the
        // starting NOT_CACHED is never emitted.
        this.stateSubject = BehaviorSubject.create();
        this.adView = new AdView(context);
        this.adView.setAdListener(this);
        this.adView.setTag(bannerId);
        this.bannerId = bannerId;
        // NOT_CACHED
        this.state = 202;
    }

    private void log(String message) {
        AppLogger.debugFormat("BANNER", "#%d: %s", bannerId, message);
    }

    private void updateState(int state) {
        log("Attempt state update: " + stateName(this.state) + " -> " + stateName(state));
        // Repeated states are dropped, so two impressions in a row emit 103 only once.
        if (this.state == state) {
            log("State update failed");
            return;
        }
        this.state = state;
        this.stateSubject.onNext(this.state);
    }

    // ad closed
    @Override
    public void onAdClosed() {
        log("onAdClosed");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Code to be executed when an ad request fails.
        log(String.format("onAdFailedToLoad: %s", AdErrorCodes.messageFor(errorCode)));
        updateState(201);
        AdEvents.logBannerLoadFailed(AdErrorCodes.messageFor(errorCode));
    }

    // impression recorded
    @Override
    public void onAdImpression() {
        AdEvents.logBannerImpression();
        updateState(103);
    }

    // user left the app
    @Override
    public void onAdLeftApplication() {
        log("onAdLeftApplication");
    }

    // ad loaded
    @Override
    public void onAdLoaded() {
        updateState(102);
    }

    // ad opened
    @Override
    public void onAdOpened() {
        log("AdOpened");
    }

    public boolean isReadyToShow() {
        if (this.adView == null) {
            return false;
        }
        // Both a non-empty unit id and a size must have been set; a null id also fails here.
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        if (this.adSize == null) {
            return false;
        }
        // IMPRESSION, NOT_CACHED or LOAD_FAILED
        return this.state == 103
                || this.state == 202
                || this.state == 201;
    }

    public AdView getAdView() {
        return adView;
    }

    public int getBannerId() {
        return bannerId;
    }

    public int getState() {
        return state;
    }

    public Observable<Integer> getStateObservable() {
        return stateSubject;
    }

    /**
     * Called when the host view lays this unit out on screen: that is its impression.
     */
    public void show() {
        log("Shown");
        // Each call logs an impression event, but the state emits only if it was not already 103,
        // so a repeat show or an SDK-reported impression does not emit twice.
        onAdImpression();
    }

    public void loadAd(@NonNull AdRequest adRequest) {
        log("Request load Ad");
        // LOADING is set before the SDK call, so isReadyToShow turns false while the request is in
        // flight.
        this.updateState(101);
        this.adView.loadAd(adRequest);
    }

    public void setAdSize(@NonNull AdSize adSize) {
        log("Set AdSize " + adSize);
        this.adSize = adSize;
        this.adView.setAdSize(adSize);
    }

    // ad clicked
    @Override
    public void onAdClicked() {
        // no state change for banner ad
        log("onAdClicked");
    }

    public void setAdUnitId(String adUnitId) {
        log("Set AdUnit " + adUnitId);
        this.adUnitId = adUnitId;
        adView.setAdUnitId(adUnitId);
    }

    /**
     * Labels serve logging only, and an unmatched code gives UNKNOWN.
     */
    public static String stateName(int state) {
        switch (state) {
            case 101:
                return "LOADING";
            case 102:
                return "LOADED";
            case 103:
                return "IMPRESSION";
            case 200:
                return "ERROR";
            case 201:
                return "LOAD_FAILED";
            case 202:
                return "NOT_CACHED";
            default:
                return "UNKNOWN";
        }
    }
}
