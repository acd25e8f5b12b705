/*
 * Decides when one interstitial ad is loaded and shown, gating each show on an enabled flag, an
 * initial-delay flag and a minimum gap since the last recorded close. State codes from the
 * loader's stream drive the loop: a failure waits ten seconds and reruns the initial-delay check,
 * which may reload, and a close stores the show time and count in AdsPreferences and reruns that
 * check. Each state is then republished on stateSubject so that showWhenAllowed can wait for the
 * next one. setAdUnitId resets the request, so buildAdRequest with extras must follow it. enable
 * starts monitoring and disable tears it down.
 */
package app.ads.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.config.AdConfig;
import app.ads.format.InterstitialAd;
import app.ads.prefs.AdsPreferences;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.syvania.core.lifecycle.LifecycleManager;
import com.syvania.core.log.AppLogger;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("CheckResult")
public class InterstitialManager {

  @NonNull
  private final LifecycleManager lifecycleManager = LifecycleManager.getInstance();

  @NonNull
  private final InterstitialAd loader;
  @NonNull
  private final AdsPreferences adsPreferences;
  @NonNull
  private final PublishSubject<Integer> stateSubject;
  @NonNull
  private final CompositeDisposable disposables;
  @NonNull
  private final AtomicBoolean enabled;

  @Nullable
  private Disposable stateSubscription;
  @Nullable
  private AdRequest adRequest;

  /**
   * Set by setFrequencyCap and read only by showIfReady, which raises values under 60 to 60.
   * showWhenAllowed takes its own cap instead.
   */
  private int frequencyCapSeconds;
  /**
   * Starts false and is rewritten by each initial-delay check, so shows are not held back until
   * the first check has completed.
   */
  private boolean initialLimitActive;

  public InterstitialManager(@NonNull Context context, boolean enabled,
                             @NonNull AdsPreferences adsPreferences) {
    this.enabled = new AtomicBoolean(enabled);
    this.disposables = new CompositeDisposable();
    this.stateSubject = PublishSubject.create();
    this.adsPreferences = adsPreferences;
    this.loader = new InterstitialAd(context, 1);
  }

  private void observeInitialDelay() {
    AdConfig.INSTANCE
        .getInterInitialDelayMin()
        .doOnSuccess(this::applyInitialDelay)
        .subscribe();
  }

  private void scheduleDelayedLoad() {
    Completable
        .timer(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .doOnComplete(this::observeInitialDelay)
        .subscribe();
  }

  /**
   * Session time is cut down to whole minutes before the comparison. With 4.9 min of run time and
   * a 5 min delay, 4 < 5, so the flag turns on and nothing loads. From 5 min the flag turns off,
   * and a load is requested only when a request exists and the loader reports isReadyToShow.
   */
  private void applyInitialDelay(Integer initialDelayMin) {
    long appRunTimeMillis = lifecycleManager.getRegistry().getTotalSessionDuration();
    long appRunTimeMin = TimeUnit.MILLISECONDS.toMinutes(appRunTimeMillis);

    if (appRunTimeMin < initialDelayMin) {
      initialLimitActive = true;
      AppLogger.infoFormat("INTERSTITIAL", "Initial delay limit %d min. Ignore cache", initialDelayMin);
      return;
    }

    initialLimitActive = false;

    if (adRequest == null) {
      return;
    }

    if (!loader.isReadyToShow()) {
      return;
    }

    loader.loadAd(adRequest);
    AppLogger.info("INTERSTITIAL", "request cache Ad");
  }

  /**
   * The side effects run before the state is republished, so a showWhenAllowed caller sees a close
   * only after its time and count are saved.
   */
  private void onStateChanged(Integer state) {
    // 201/200: load failed or error, retry later; 105: ad closed
    switch (state) {
      case 201:
      case 200:
        scheduleDelayedLoad();
        break;
      case 105:
        adsPreferences.saveInterShowTime();
        adsPreferences.incrementInterImpressionCount();
        observeInitialDelay();
        break;
    }
    stateSubject.onNext(state);
  }

  private void startStateMonitoring() {
    // Returns early while a live subscription exists, so repeated enable or setAdUnitId calls do
    // not stack subscribers. Once disable clears the disposables, this subscription is disposed
    // and the next call subscribes again.
    if (stateSubscription != null && !stateSubscription.isDisposed()) {
      return;
    }

    stateSubscription = loader
        .getStateObservable()
        .doOnNext(this::onStateChanged)
        .doOnError(e -> AppLogger.errorWithThrowable("INTERSTITIAL", "Error on Interstitial state monitoring", e))
        .doOnSubscribe(d -> AppLogger.verbose("INTERSTITIAL", "Start state monitoring"))
        .doOnDispose(() -> AppLogger.verbose("INTERSTITIAL", "Stop state monitoring"))
        .subscribe();

    disposables.add(stateSubscription);
  }

  /**
   * Disable interstitial loading and show.
   */
  public void disable() {
    if (enabled.compareAndSet(true, false)) {
      AppLogger.debug("INTERSTITIAL", "Disabled");
      disposables.clear();
    }
  }

  /**
   * Enable interstitial loading and show. Starts state monitoring.
   */
  public void enable() {
    // Only the false-to-true change passes here. An instance built with enabled true therefore
    // relies on setAdUnitId to start monitoring.
    if (enabled.compareAndSet(false, true)) {
      AppLogger.debug("INTERSTITIAL", "Enabled");
      startStateMonitoring();
      observeInitialDelay();
    }
  }

  /**
   * Check if interstitial ad loaded and ready for show.
   *
   * @return true if interstitial ad cached.
   */
  public boolean isLoaded() {
    return loader.isLoaded();
  }

  /**
   * Build the ad request, adding AdMob extras when given.
   */
  public void buildAdRequest(Bundle extra) {
    AdRequest.Builder requestBuilder = new AdRequest.Builder();
    if (extra != null) {
      requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extra);
    }
    adRequest = requestBuilder.build();
  }

  /**
   * Set Ad Unit ID and reset the request. Re subscribe for state monitoring when enabled.
   *
   * @param adUnitId Ad Unit ID for Interstitial Ads
   */
  public void setAdUnitId(String adUnitId) {
    loader.setAdUnitId(adUnitId);
    // Resets any extras set earlier, so call buildAdRequest with extras after this.
    buildAdRequest(null);
    if (enabled.get()) {
      startStateMonitoring();
      observeInitialDelay();
    }
  }

  public void setFrequencyCap(int frequencyCap) {
    this.frequencyCapSeconds = frequencyCap;
  }

  /**
   * Show interstitial ad unless disabled, within the initial delay or the frequency cap.
   */
  public void showIfReady() {
    if (!enabled.get()) {
      AppLogger.info("INTERSTITIAL", "Disabled");
      return;
    }

    if (initialLimitActive) {
      AppLogger.info("INTERSTITIAL", "Initial limit");
      return;
    }

    // Elapsed seconds since the last recorded close. With no stored time, the default 0 makes the
    // gap very large, so the first show passes. For example, a cap of 30 becomes 60, and a close
    // 45 s ago blocks the show.
    long showTimeSec = TimeUnit.MILLISECONDS
        .toSeconds(System.currentTimeMillis() - adsPreferences.getInterShowTime());

    int frequencyCapLimit = Math.max(60, frequencyCapSeconds);

    if (showTimeSec < frequencyCapLimit) {
      AppLogger.infoFormat("INTERSTITIAL", "Frequency cap limit %d", frequencyCapLimit);
      return;
    }

    // Moves the show call onto the main thread, so it runs after this method has returned.
    Completable.complete().observeOn(AndroidSchedulers.mainThread()).doOnComplete(loader::show).subscribe();
  }

  public Completable showWhenAllowed(int frequencyCap) {
    if (!enabled.get()) {
      AppLogger.info("INTERSTITIAL", "Disabled");
      return Completable.complete();
    }

    if (initialLimitActive) {
      AppLogger.info("INTERSTITIAL", "Initial limit");
      return Completable.complete();
    }

    long showTimeSec = TimeUnit.MILLISECONDS
        .toSeconds(System.currentTimeMillis() - adsPreferences.getInterShowTime());

    int frequencyCapLimit = Math.max(60, frequencyCap);

    if (showTimeSec < frequencyCapLimit) {
      AppLogger.infoFormat("INTERSTITIAL", "Frequency cap limit %d", frequencyCapLimit);
      return Completable.complete();
    }

    Completable.complete().observeOn(AndroidSchedulers.mainThread())
        .doOnComplete(loader::show)
        .subscribe();

    // stateSubject is a PublishSubject, so the returned Completable completes on the first state
    // emitted after the caller subscribes, not on an earlier one. The state value itself is
    // dropped.
    return stateSubject
        .take(1)
        .ignoreElements();
  }
}
