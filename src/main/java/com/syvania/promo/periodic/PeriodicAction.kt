package com.syvania.promo.periodic

import com.syvania.core.BaseApplication
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.lifecycle.foreground.Session
import io.reactivex.Observable

/**
 * The periodic subscriptions promo: due at the start of every third foreground session, once a
 * session, while the app has no paid plan.
 */
object PeriodicAction {
    /**
     * Due when sessionId % 3 == 0: ids 3 and 6 are due, 4 and 5 are not. Keying on the manager as
     * well lets a new manager with the same id count again.
     */
    private const val SESSION_PERIOD = 3

    /** The last session the promo was due in, with the lifecycle manager that numbered it. */
    private var promoted: Pair<LifecycleManager, Int>? = null

    /**
     * A session comes again when the app returns within its grace time or an activity is turned;
     * the promo stays due once.
     */
    fun promoObservable(): Observable<Session> = LifecycleManager.getInstance().let { manager ->
        manager.foregroundEvents
            .filter { it.isActive && it.sessionId % SESSION_PERIOD == 0 && !BaseApplication.instance.isReady }
            .filter { promoted != (manager to it.sessionId) }
            .doOnNext { promoted = manager to it.sessionId }
    }
}
