/*
 * Sets up app-wide services at startup and keeps the current plan and limited-offer state that
 * AppState exposes. onCreate sets the static instance, then subscribes to the preference, billing,
 * consent and remote config streams, each left running for the whole process. A billing plan
 * change updates plan and isReady and is pushed to readySubject. Plan and consent together turn
 * banner, interstitial and rewarded ads on or off. Remote config supplies the interstitial cap,
 * the update promo flags and the promo slide images to preload.
 */
package io.meltelor.spectr

import androidx.annotation.Keep
import com.google.ads.consent.ConsentStatus
import com.syvania.core.BaseApplication
import com.syvania.core.extensions.installTime
import com.syvania.core.messaging.CloudMessaging
import com.syvania.core.promo.PromoCoordinator
import com.syvania.core.promo.update.UpdatePromo
import io.meltelor.image.AppActions
import io.meltelor.media.MediaSelector
import io.meltelor.media.storage.MediaRepository
import io.meltelor.spectr.analytics.SessionMilestones
import io.meltelor.spectr.analytics.ShopEvents
import io.meltelor.spectr.billing.BillingRepository
import io.meltelor.spectr.db.DatabaseHolder
import io.meltelor.spectr.model.PromoSubscriptionSlide
import io.meltelor.spectr.model.PromoSubscriptions
import io.meltelor.spectr.network.api.BundleRepository
import io.meltelor.spectr.data.remoteconfig.RemoteConfig
import io.meltelor.spectr.data.image.ImagePreloader
import io.meltelor.spectr.presets.filters
import io.meltelor.spectr.presets.PresetRepository
import io.meltelor.spectr.promo.discount.DiscountPromoController
import io.meltelor.spectr.prefs.AppPreferences
import io.meltelor.spectr.startup.AppInitializer
import java.util.concurrent.TimeUnit
import app.ads.AdManager
import app.ads.AdConfig
import app.ads.consent.ConsentManager
import app.analytics.AnalyticsManager

open class SpectrApplication : BaseApplication(), AppState {

  companion object {
    /**
     * Assigned at the start of onCreate, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var instance: SpectrApplication
  }

  /**
   * Stays "free" until billing first emits, and is then overwritten by onPlanChanged.
   */
  override var plan = "free"

  override val isLimitedTimeOffer: Boolean
    get() = limitedTimeOffer

  private val planSubject: io.reactivex.subjects.BehaviorSubject<Boolean> = io.reactivex.subjects.BehaviorSubject.create()

  /**
   * Written only by setLimitedTimeOffer, so it stays false until the preference stream emits.
   */
  private var limitedTimeOffer = false

  private lateinit var ads: AdManager
  /**
   * True only when the last consent status was PERSONALIZED.
   */
  var personalizedAds = false

  /**
   * Kept in a field so the coordinator holding both offers stays referenced by the application.
   */
  @Keep private lateinit var promoCoordinator: PromoCoordinator

  override fun onCreate() {
    super.onCreate()
    instance = this

    val prefs = AppPreferences(this)
    // A stored version of 0 is treated as none yet, so the current version code is saved once and
    // is kept on later launches.
    if (prefs.version == 0) {
      prefs.version = BuildConfig.VERSION_CODE
    }

    // A true flag passes only if the install is under three hours old: installed 2 h ago gives
    // true, 4 h ago gives false. The check runs only when the preference emits, not as time
    // passes.
    prefs.observeLimitedOffer()
      .map { it && isLimitedOfferActive(it) }
      .doOnNext(::setLimitedTimeOffer)
      .subscribe()

    MediaRepository.init(this, "Spectr")
    MediaSelector.init(this)
    DatabaseHolder.init(this)

    // Runs before the ad stream below, which reaches the same repository through getOrThrow().
    BillingRepository.get(this)
      .observePlan()
      .doOnNext(::onPlanChanged)
      .subscribe()

    CloudMessaging.subscribe(setOf("topic_new_preset", "debug_topic_new_preset"))

    AnalyticsManager.init(this)
    SessionMilestones.init(this)

    BundleRepository.init(this)
    PresetRepository.init(this)

    AppActions.init(this, filters)
    AppInitializer.init(this)

    val adConfig = AdConfig()
      .setConsentPublisherId("ca-app-pub-0000000000000000")
      .setAppId("ca-app-pub-0000000000000000~0000000000")
      .setBannerUnitId("ca-app-pub-0000000000000000/0000000001")
      .setInterstitialUnitId("ca-app-pub-0000000000000000/0000000002")
      .setRewardedUnitId("ca-app-pub-0000000000000000/0000000003")
      .setNativeUnitId("ca-app-pub-0000000000000000/0000000004")

    // getInstance() is read only after initialize() has been given the config.
    AdManager.initialize(this, adConfig)
    this.ads = AdManager.getInstance()

    ConsentManager.getInstance().statusObservable
      .doOnNext(::onConsentStatus)
      .doOnError(::onConsentError)
      .doOnDispose(::onConsentDisposed)
      .subscribe()

    // combineLatest waits until plan and consent have each emitted once, then recomputes one flag
    // on every later emission and applies it to all three ad formats.
    io.reactivex.Observable.combineLatest(
      BillingRepository.getOrThrow().observePlan(),
      ConsentManager.getInstance().statusObservable,
      ::canShowAds)
      .doOnNext { enable ->
        ads.setBannerEnabled(enable)
        ads.setInterstitialEnabled(enable)
        ads.setRewardedEnabled(enable)
      }
      .doOnError { SpectrLog.errorWithCause("Error on Monetization initialization", it) }
      .doOnDispose { SpectrLog.error("Monetization. initialization dispose") }
      .subscribe()

    // The delay from remote config is applied once as the interstitial frequency cap.
    RemoteConfig.adInterShowDelay()
      .doOnSuccess { ads.setInterstitialFrequencyCap(it) }
      .doOnError { SpectrLog.errorWithCause("Monetization. Error on set inter show limit", it) }
      .subscribe()

    val offers = setOf(
      UpdatePromo(this, RemoteConfig.newVersionAvailable(), RemoteConfig.mandatoryUpdateRequired()),
      DiscountPromoController(this)
    )
    promoCoordinator = PromoCoordinator(offers)

    observePromoSlides()
  }

  private fun observePromoSlides() {
    // Config is fetched first, then promo subscriptions are read, and each slide resource becomes
    // one emission; subscribeOn moves this work onto the io scheduler.
    RemoteConfig.fetchConfig()
      .andThen(RemoteConfig.promoSubscriptions())
      .flatMapObservable(::promoSlidesOf)
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .doOnNext(::showPromoSlide)
      .subscribe()
  }

  private fun promoSlidesOf(promoSubscriptions: PromoSubscriptions) =
    io.reactivex.Observable.fromIterable(promoSubscriptions.resources)

  /**
   * The before and after images of each slide are preloaded by two independent completables.
   */
  private fun showPromoSlide(slide: PromoSubscriptionSlide) {
    io.reactivex.Completable.create(ImagePreloader(this, slide.before)).subscribe()
    io.reactivex.Completable.create(ImagePreloader(this, slide.after)).subscribe()
  }

  private fun onConsentError(error: Throwable) {
    SpectrLog.errorWithCause("Error on consent observable", error)
  }

  private fun onConsentDisposed() {
    SpectrLog.error("Dispose on consent observable")
  }

  /**
   * Cases are checked in order: a paid plan (isReady, set in onPlanChanged) turns ads off whatever
   * the consent; then no consent needed turns them on; then PERSONALIZED consent turns them on.
   * For example, a free plan where consent is required and the status is NON_PERSONALIZED gives
   * false.
   */
  private fun canShowAds(plan: String, consentStatus: ConsentStatus): Boolean {
    return when {
      isReady -> { // non free plan
        SpectrLog.verbose("Monetization. Non free Plan $plan")
        false
      }
      !ConsentManager.getInstance().isConsentRequired -> { // non EU
        SpectrLog.verbose("Monetization. On initialization non EU ")
        true
      }
      consentStatus == ConsentStatus.PERSONALIZED -> { // Europe allowed consent
        SpectrLog.verbose("Monetization. On initialization EU ")
        true
      }
      else -> { // Europe not consent or unknown state
        SpectrLog.verbose("Monetization. On initialization EU ")
        false
      }
    }
  }

  private fun onConsentStatus(status: ConsentStatus) {
    personalizedAds = status == ConsentStatus.PERSONALIZED
    SpectrLog.verbose("Consent state: $status")
  }

  /**
   * Any plan string other than "free" makes isReady true; the value is pushed to readySubject so
   * readyStream subscribers see it.
   */
  private fun onPlanChanged(it: String) {
    plan = it
    isReady = it != "free"
    readySubject.onNext(isReady)
  }

  // The offer stays active for three hours after the install time
  private fun isLimitedOfferActive(it: Boolean): Boolean {
    // Example: installed 2 h ago gives 3 h − 2 h = 1 h > 0, so true; installed 3 h ago or earlier
    // gives ≤ 0, so false.
    return if (it) {
      applicationContext.installTime +
        TimeUnit.HOURS.toMillis(3) - System.currentTimeMillis() > 0
    } else {
      false
    }
  }

  private fun setLimitedTimeOffer(it: Boolean) {
    SpectrLog.verbose("Limited time offer enabled: $it")
    limitedTimeOffer = it
  }

  override fun onAppInit() {
    // The library remote config holder is created before the fetch below uses remote config.
    app.remoteconfig.RemoteConfig.getOrCreate(this)

    RemoteConfig.fetchConfig()
      .doOnComplete {
        SpectrLog.verbose("FirebaseConfig updated")
        // The first-impression event is logged with the version code each time this fetch
        // completes.
        ShopEvents.logAppFirstImpression(BuildConfig.VERSION_CODE)
      }
      .doOnError { SpectrLog.errorWithCause("FirebaseConfig update error", it) }
      .subscribe()
  }
}
