package com.syvania.promo.periodic

import com.syvania.core.BaseApplication
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.lifecycle.foreground.Session
import io.reactivex.Observable

/**
 * The periodic subscriptions promo: due at the start of every third foreground session, while the
 * app has no paid plan.
 */
object PeriodicAction {
    private const val SESSION_PERIOD = 3

    fun promoObservable(): Observable<Session> =
        LifecycleManager.getInstance().foregroundEvents
            .filter { it.isActive && it.sessionId % SESSION_PERIOD == 0 && !BaseApplication.instance.isReady }
}
