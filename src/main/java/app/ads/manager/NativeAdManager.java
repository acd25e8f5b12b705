/*
 * Keeps loaded native ads in a timestamped cache that is refilled only when empty, and binds a
 * cached ad to a view when one attaches. setAdUnitId builds the AdLoader, which hands each loaded
 * ad to cacheAd, and then starts a load if enabled. loadAd does nothing until that has happened.
 * Listener callbacks and loadAd push the numeric state codes named by stateName into a
 * BehaviorSubject and the log.
 */
package app.ads.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.prefs.AdsPreferences;
import app.ads.view.NativeAdView;
import app.timestamp.TimestampWrapper;

import com.syvania.core.log.AppLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdManager {

  @NonNull
  private final Context context;
  @NonNull
  private final AtomicBoolean enabled;
  /**
   * Holds one ad at a time; entries carry an elapsed-realtime timestamp for expiry.
   */
  @NonNull
  private final List<TimestampWrapper<UnifiedNativeAd>> cache;
  @NonNull
  private final BehaviorSubject<Object> stateSubject;
  @NonNull
  private final AdsPreferences adsPreferences;

  /**
   * Set only in setAdUnitId; loadAd before that is skipped.
   */
  @Nullable
  private AdLoader adLoader;

  @Nullable
  private AdRequest adRequest;
  @Nullable
  private NativeAdView nativeView;

  /**
   * Maps AdMob callbacks onto the codes named in stateName. Leaving the app and opening the ad
   * push no state.
   */
  private AdListener adListener = new AdListener() {

    @Override
    public void onAdClosed() {
      notifyState(105);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
      notifyState(201);
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdLoaded() {
      notifyState(102);
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdImpression() {
      notifyState(103);
    }

    @Override
    public void onAdClicked() {
      notifyState(104);
    }
  };

  public NativeAdManager(@NonNull Context context, boolean enabled,
                         @NonNull AdsPreferences adsPreferences) {
    this.context = context;
    this.enabled = new AtomicBoolean(enabled);
    this.adsPreferences = adsPreferences;
    this.stateSubject = BehaviorSubject.create();
    this.cache = new ArrayList<>(1);
  }

  /**
   * Loads only when the cache is empty, so after cacheAd stores a delivered ad, no further request
   * is made until takeCachedAd empties the cache.
   */
  private void fillCacheIfNeeded() {
    int cacheSize = cache.size();
    if (cacheSize < 1) {
      logMessage("Try to fill up cache");
      loadAd();
    }
  }

  /**
   * Removes entries from the front until it finds one under an hour old, discarding older ones as
   * it goes, and returns null when none is fresh enough. For example, an ad cached at 1,000,000 ms
   * that is checked at 4,700,000 ms is 3,700,000 ms old, which is at least 3,600,000, so it is
   * dropped.
   */
  @Nullable
  private UnifiedNativeAd takeCachedAd() {
    // Uses elapsed realtime, matching the cache timestamps; wall clock changes do not expire ads.
    long deviceTime = SystemClock.elapsedRealtime();
    UnifiedNativeAd result = null;

    // Cached ads older than one hour are dropped
    while (!cache.isEmpty()) {
      TimestampWrapper<UnifiedNativeAd> wrapper = cache.remove(0);

      if (deviceTime - wrapper.getCreatedAt() < TimeUnit.HOURS.toMillis(1)) {
        result = wrapper.getInstance();
        logMessage("Get NativeAd from cache " + result);
        break;
      }
    }

    fillCacheIfNeeded();

    return result;
  }

  private NativeAdOptions buildAdOptions() {
    return new NativeAdOptions.Builder()
        .setMediaAspectRatio(2)
        .setRequestMultipleImages(true)
        .setAdChoicesPlacement(1)
        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
        .build();
  }

  private void logMessage(String message) {
    AppLogger.debugFormat("NATIVE", "%s", message);
  }

  private void notifyState(int state) {
    logMessage("State update: " + stateName(state));
    stateSubject.onNext(state);
  }

  /**
   * Each non-null ad is appended with a new timestamp. The cache is then non-empty, so the refill
   * check requests nothing.
   */
  public void cacheAd(UnifiedNativeAd nativeAd) {
    if (nativeAd == null) {
      logMessage("Ad is null. Ignore add to cache");
      return;
    }
    cache.add(new TimestampWrapper<>(nativeAd));
    logMessage("Cached new NativeAd " + nativeAd + " Cache size " + cache.size());

    fillCacheIfNeeded();
  }

  /**
   * A non-null adLoader means setAdUnitId has run, and that also built adRequest, so the request
   * passed here is never null.
   */
  public void loadAd() {
    if (!enabled.get()) {
      logMessage("Disabled. Ignore load");
      return;
    }
    if (adLoader == null) {
      logMessage("No ad unit id. Ignore load");
      return;
    }

    logMessage("Request load Ad");

    notifyState(101);

    adLoader.loadAd(adRequest);
  }

  /**
   * Stores the view first. When no fresh ad is cached, nothing is bound and takeCachedAd requests
   * a refill.
   */
  public void attachNativeView(NativeAdView nativeView) {
    this.nativeView = nativeView;
    logMessage("NativeView attached " + this.nativeView);

    UnifiedNativeAd nativeAd = takeCachedAd();
    if (nativeAd != null) {
      this.nativeView.setNativeAd(nativeAd);
    }
  }

  /**
   * Clears the view only when the same instance is passed, so detaching a view that was already
   * replaced keeps the newer one.
   */
  public void detachNativeView(NativeAdView nativeView) {
    if (this.nativeView == nativeView) {
      logMessage("NativeView detached " + nativeView);
      this.nativeView = null;
    }
  }

  public void setRequestExtras(Bundle extras) {
    AdRequest.Builder requestBuilder = new AdRequest.Builder();
    if (extras != null) {
      requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }
    adRequest = requestBuilder.build();
  }

  /**
   * Rebuilding the loader also resets the request to one without extras, so setRequestExtras must
   * be called after this method to keep extras.
   */
  public void setAdUnitId(String adUnitId) {
    adLoader = new AdLoader.Builder(context, adUnitId)
        .forUnifiedNativeAd(this::cacheAd)
        .withAdListener(adListener)
        .withNativeAdOptions(buildAdOptions())
        .build();
    setRequestExtras(null);
    if (enabled.get()) {
      loadAd();
    }
  }

  private static String stateName(int state) {
    switch (state) {
      case 101:
        return "LOADING";
      case 102:
        return "LOADED";
      case 103:
        return "IMPRESSION";
      case 104:
        return "CLICKED";
      case 105:
        return "CLOSED";
      case 200:
        return "ERROR";
      case 201:
        return "LOAD_FAILED";
      case 202:
        return "DISABLED";
      case 203:
        return "CANNOT_SHOW";
      case 204:
        return "NOT_CACHED";
      default:
        return "UNKNOWN";
    }
  }
}
