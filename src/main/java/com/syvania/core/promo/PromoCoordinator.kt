package com.syvania.core.promo

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.lifecycle.foreground.Session
import io.reactivex.Completable
import kotlin.reflect.KClass

/**
 * Essentially this class is a wrapper around LifecycleManager to show promo screens by the use of PromoControllers,
 * through its [LifecycleManager.activityEvents].
 *
 * @param promoControllers list of known controllers, from witch one will be selected in order to start promo flow
 * @param activityExcludeList list of activity classes for which there will be skipped attempt to start promo flow
 */
internal class PromoCoordinator(private val promoControllers: Set<PromoController>,
                              private val activityExcludeList : List<KClass<out Activity>> = emptyList()
) {
    /**
     * Shared LifecycleManager instance; every coordinator observes the same foreground events.
     */
    private val sessionManager = LifecycleManager.getInstance()

    /**
     * Subscribed for the lifetime of the coordinator; the disposable is not kept, so the chain is
     * never disposed from here.
     */
    init {
        sessionManager.foregroundEvents
            .filter (::isSessionReady)
            .map (::selectController)
            .filter (::isNotDefault)
            .flatMapCompletable(::showPromo)
            .doFinally(::refreshSession)
            .subscribe()
    }

    /**
     * Checks the session is active
     */
    private fun isSessionReady(session: Session) = session.isActive


    /**
     * Selects appropriate controller if exist or default one as fallback
     */
    private fun selectController(session: Session) =
        promoControllers.filter { it.accepts(session) }.firstOrNull() ?: PromoController.createDefault()

    /**
     * Checks controller isn't default, e.g. exist
     */
    private fun isNotDefault(controller: PromoController) = controller !is NoOpPromoController

    /**
     * Subscribes to singular LifecycleManager activityEvent and calls selected controller
     */
    private fun showPromo(controller: PromoController) : Completable =
        sessionManager.foregroundState?.let { session ->
            sessionManager.activityEvents
                .filter{ it::class !in activityExcludeList }
                .ofType(FragmentActivity::class.java)
                .filter { it.supportFragmentManager.isStateSaved.not() }
                .take(1)
                .firstElement()
                .flatMapCompletable{ controller.show(it, session) }
                .doFinally(::releaseSession)
        } ?: Completable.complete()

    private fun refreshSession() {
        sessionManager.foregroundState
    }

    private fun releaseSession() {
        sessionManager.foregroundState
    }

}
