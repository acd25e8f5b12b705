package io.meltelor.spectr

import com.syvania.core.AppStateSource
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * plan holds "free" for users without a paid plan.
 */
interface AppState : AppStateSource {
  val plan: String
  val isLimitedTimeOffer: Boolean

  /** A paid plan: the app is ready once a plan other than "free" is stored. */
  val isPremium: Boolean get() = isReady

  val isPurchased: Boolean get() = isPremium

  /** The discounted subscription products are a test setting, off in this build. */
  val isTestDiscountEnabled: Boolean get() = false

  fun stateChanges(): Observable<Boolean> = readyStream()

  /** The limited-time offer, under the names the screens use for it. */
  fun hasOffer() = isLimitedTimeOffer

  fun isPromoActive() = isLimitedTimeOffer

  fun isOfferActive() = isLimitedTimeOffer

  /** Locked lists hide their lock marks and banner, as a paid plan does. */
  fun isLocked() = isPremium

  fun uiScheduler(): Scheduler = AndroidSchedulers.mainThread()

  /** The state lines a support mail carries. */
  fun debugInfo() = "Plan: $plan\nInstance id: $instanceId\n"
}
