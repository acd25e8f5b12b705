package io.meltelor.spectr

import com.syvania.core.AppStateSource

/**
 * plan holds "free" for users without a paid plan.
 */
interface AppState : AppStateSource {
  val plan: String
  val isLimitedTimeOffer: Boolean
}
