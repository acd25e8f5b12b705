/*
 * Sets up consent and the mobile ads SDK once per process and fronts the banner, interstitial,
 * rewarded and native managers. The constructor initializes ConsentManager and gives it the
 * publisher id, which starts a consent fetch. It then initializes MobileAds muted, creates the
 * managers and assigns their unit ids. When consent is required, each status that ConsentManager
 * emits rewrites a shared extras Bundle with an npa flag and passes it to every manager.
 */
package app.ads;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.ads.consent.ConsentManager;
import app.ads.analytics.AdEvents;
import app.ads.manager.BannerManager;
import app.ads.manager.InterstitialManager;
import app.ads.manager.NativeAdManager;
import app.ads.manager.RewardedManager;
import app.ads.prefs.AdsPreferences;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.syvania.core.log.AppLogger;

import io.reactivex.Completable;
import io.reactivex.Observable;

import kotlin.Unit;

public class AdManager {

    /**
     * Null until initialize runs, so callers of getInstance must initialize first.
     */
    private static AdManager instance;

    @NonNull
    private final AdsPreferences preferences;

    /**
     * One Bundle shared by all four managers; applyConsent overwrites its npa key on every consent
     * status.
     */
    @NonNull
    private final Bundle consentExtras;

    @NonNull
    private final BannerManager bannerManager;

    @NonNull
    private final InterstitialManager interstitialManager;


    @NonNull
    private final RewardedManager rewardedManager;


    @NonNull
    private final NativeAdManager nativeManager;


    private AdManager(@NonNull Application application, @NonNull AdConfig config) {
        this.preferences = new AdsPreferences(application);

        // initialize
        ConsentManager.initialize(application);
        // ConsentManager must be initialized on the line above or getInstance returns null;
        // setting the publisher id also starts a consent info request.
        ConsentManager.getInstance().setPublisherId(config.getConsentPublisherId());

        MobileAds.initialize(application);
        MobileAds.setAppMuted(true);

        this.consentExtras = new Bundle();

        this.bannerManager = new BannerManager(application, false, preferences);
        this.interstitialManager = new InterstitialManager(application, false, preferences);
        // The rewarded unit id goes in through the constructor, while the other three managers get
        // theirs from setters below.
        this.rewardedManager = new RewardedManager(application, config.getRewardedUnitId(), false, preferences);
        this.nativeManager = new NativeAdManager(application, true, preferences);

        // set ids
        this.bannerManager.setAdUnit(config.getBannerUnitId());
        this.interstitialManager.setAdUnitId(config.getInterstitialUnitId());
        this.nativeManager.setAdUnitId(config.getNativeUnitId());

        // The status comes from a BehaviorSubject, so subscribing delivers the current status at
        // once (UNKNOWN unless an update already arrived) and the first requests carry npa=1; when
        // consent is not required, applyConsent never runs from here.
        if (ConsentManager.getInstance().isConsentRequired()) {
            ConsentManager.getInstance()
                    .getStatusObservable()
                    .doOnNext(status -> applyConsent(status))
                    .doOnError(e -> AppLogger.errorWithThrowable("ADS", "Error on consent observable", e))
                    .subscribe();
        }
    }

    public static AdManager getInstance() {
        return instance;
    }

    public static void initialize(@NonNull Application application, @NonNull AdConfig config) {
        if (instance != null) {
            return;
        }
        // The check is repeated under the lock so two racing callers cannot both construct; later
        // calls with another config are ignored.
        synchronized (AdManager.class) {
            if (instance == null) {
                instance = new AdManager(application, config);
            }
        }
    }

    private void applyConsent(ConsentStatus consentStatus) {
        // UNKNOWN is handled like NON_PERSONALIZED, so npa stays "1" until the user grants
        // personalized ads; only PERSONALIZED logs the consent event.
        switch (consentStatus) {
            case UNKNOWN:
            case NON_PERSONALIZED: {
                this.consentExtras.putString("npa", "1");
                break;
            }
            case PERSONALIZED: {
                this.consentExtras.putString("npa", "0");
                // analytics
                AdEvents.logConsentGranted();
                break;
            }
        }
        // The same Bundle is handed to every manager after each status, so all formats see the
        // updated npa value.
        bannerManager.buildAdRequest(consentExtras);
        interstitialManager.buildAdRequest(consentExtras);
        rewardedManager.buildAdRequest(consentExtras);
        nativeManager.setRequestExtras(consentExtras);
    }


    // REWARDED SIGNALS


    public Observable<Unit> getRewardedLoadedObservable() {
        return this.rewardedManager.getLoadedSignal();
    }



    // SETUP

    public void setBannerEnabled(boolean enabled) {
        if (enabled) {
            bannerManager.enable();
        } else {
            bannerManager.disable();
        }
    }

    public void setInterstitialEnabled(boolean enabled) {
        if (enabled) {
            interstitialManager.enable();
        } else {
            interstitialManager.disable();
        }
    }

    public void setRewardedEnabled(boolean enabled) {
        if (enabled) {
            rewardedManager.enable();
        } else {
            rewardedManager.disable();
        }
    }

    // COMMONS

    @NonNull
    public BannerManager getBannerManager() {
        return bannerManager;
    }

    @NonNull
    public NativeAdManager getNativeManager() {
        return nativeManager;
    }

    /**
     * Reports whether the banner manager is enabled, not whether an ad has loaded.
     */
    public boolean isBannerEnabled() {
        return this.bannerManager.isEnabled();
    }

    public boolean isInterstitialLoaded() {
        return this.interstitialManager.isLoaded();
    }

    public boolean isRewardedLoaded() {
        return this.rewardedManager.isReady();
    }

    /**
     * The value is forwarded as a frequency cap to the interstitial manager.
     */
    public void setInterstitialFrequencyCap(int frequencyCap) {
        interstitialManager.setFrequencyCap(frequencyCap);
    }

    public void showInterstitial() {
        interstitialManager.showIfReady();
    }

    /**
     * Unlike setInterstitialFrequencyCap, the cap here travels with this single call to
     * showWhenAllowed.
     */
    public Completable getInterstitialCompletable(int frequencyCap) {
        return interstitialManager.showWhenAllowed(frequencyCap);
    }

    /**
     * Invokes rewardedManager.show() on each call rather than returning a stored stream.
     */
    public Observable<Integer> getRewardedStateObservable() {
        return rewardedManager.show();
    }
}
