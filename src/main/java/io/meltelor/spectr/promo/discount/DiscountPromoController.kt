/*
 * Decides whether the discount promo may appear, and shows it. On construction it subscribes to
 * the remote discount config, which replaces the default config once loaded. It also subscribes to
 * fragment lifecycle events for DiscountPromoFragment, tracking shown and closed in an atomic
 * flag. The promo host calls accepts() to check premium status, the enabled flag, the time window
 * and the current session. show() records the session first and returns a Completable that
 * finishes when the dialog reports its result.
 */
package io.meltelor.spectr.promo.discount

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.lifecycle.foreground.Session
import com.syvania.core.lifecycle.fragment.FragmentEvent
import com.syvania.core.promo.ExtendedPromoController
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.promo.PromoLog
import io.meltelor.spectr.promo.PromoPreferences
import io.meltelor.spectr.getAppState
import io.meltelor.spectr.promo.discount.config.DiscountPromoConfig
import io.meltelor.spectr.data.remoteconfig.RemoteConfig
import java.util.concurrent.atomic.AtomicBoolean

class DiscountPromoController(private val context: Context) : ExtendedPromoController {

    /**
     * Holds the id of the session in which the promo was last shown; show() writes it and
     * accepts() reads it.
     */
    private val sessionStore: DiscountSessionStore = PromoPreferences(context)
    private val eventBus = LifecycleManager.getInstance()
    private val shown = AtomicBoolean()

    /**
     * Starts from the default config, so accepts() works before the remote config arrives; if
     * loading fails, this default stays in use.
     */
    private var config: DiscountPromoConfig = DiscountPromoConfig.get()

    init {
        RemoteConfig.discount()
            .doOnError(this::onConfigError)
            .doOnSuccess(this::onConfigLoaded)
            .subscribe()

        eventBus.fragmentEvents
            .filter(this::isDiscountFragment)
            .doOnNext(this::onDialogEvent)
            .subscribe()
    }

    private fun onConfigError(throwable: Throwable) {
        SpectrLog.errorWithCause("DiscountPromo. Error on config parsing", throwable)
    }

    private fun onConfigLoaded(loaded: DiscountPromoConfig) {
        config = loaded
        PromoLog.debug("DiscountPromo. Config updated ${loaded.enabled}")
    }

    private fun isDiscountFragment(event: FragmentEvent): Boolean {
        return event.fragment is DiscountPromoFragment
    }

    private fun onDialogEvent(event: FragmentEvent) {
        // 106 marks the promo as shown, 201 as closed
        when (event.state) {
            106 -> onPromoShown()
            201 -> onPromoClosed()
        }
    }

    private fun showPromoDialog(activity: FragmentActivity, emitter: CompletableEmitter) {
        DiscountPromoFragment.show(activity)
            .observable
            .doOnSuccess { onPromoDismissed(emitter, it) }
            .subscribe()
    }

    /**
     * Runs for either dialog button, because both emit Unit, so the Completable from show()
     * completes however the user leaves.
     */
    private fun onPromoDismissed(emitter: CompletableEmitter, result: Unit) {
        emitter.onComplete()
    }

    override fun show(activity: FragmentActivity, session: Session, force: Boolean): Completable {
        // Written when show() is called, before anything subscribes, so accepts() turns this
        // session down even if the returned Completable never runs.
        sessionStore.shownSession = session.sessionId

        // Completable.create is lazy: the dialog opens only when the caller subscribes, and once
        // for each subscription.
        return Completable.create { emitter -> showPromoDialog(activity, emitter) }
    }

    override fun accepts(session: Session): Boolean {
        if (context.getAppState().isPremium) {
            PromoLog.debug("DiscountPromo. Premium user. Ignore show")
            return false
        }

        if (!config.enabled) {
            PromoLog.debug("DiscountPromo. disabled. Ignore show")
            return false
        }

        val time = System.currentTimeMillis()
        // Both ends of the window are inclusive: with start 1000 and end 2000, a time of 2000
        // passes and 2001 is rejected.
        if (config.start > time || config.end < time) {
            return false
        }

        if (sessionStore.shownSession == session.sessionId) {
            PromoLog.debug("DiscountPromo. was shown on this session. Ignore show")
            return false
        }

        return true
    }

    fun onPromoClosed() {
        // Only a shown promo logs as closed; the flag then stays false for the next showing.
        if (shown.compareAndSet(true, false)) {
            PromoLog.verbose("DiscountPromo. closed")

            shown.set(false)
        } else {
            PromoLog.verbose("DiscountPromo. already closed")
        }
    }

    fun onPromoShown() {
        // Only the change from false to true logs as shown; a second shown event before a close
        // only logs "already shown".
        if (shown.compareAndSet(false, true)) {
            PromoLog.verbose("DiscountPromo. shown")

            shown.set(true)
        } else {
            PromoLog.verbose("DiscountPromo. already shown")
        }
    }

}
