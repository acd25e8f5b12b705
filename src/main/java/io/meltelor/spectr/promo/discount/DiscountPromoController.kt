package io.meltelor.spectr.promo.discount

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.lifecycle.foreground.Session
import com.syvania.core.lifecycle.fragment.FragmentEvent
import com.syvania.core.promo.ExtendedPromoController
import e.b.b_2
import e.b.c_2
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.promo.PromoLog
import io.meltelor.spectr.promo.PromoPreferences
import io.meltelor.spectr.getAppState
import io.meltelor.spectr.promo.discount.config.DiscountConfig
import io.meltelor.spectr.remoteconfig.RemoteConfig
import java.util.concurrent.atomic.AtomicBoolean

class DiscountPromoController(private val context: Context) : ExtendedPromoController {

    /**
     * Shown session is kept in promo preferences, so it survives restarts.
     */
    private val sessionStore: DiscountSessionStore = PromoPreferences(context)
    private val eventBus = LifecycleManager.getInstance()
    private val shown = AtomicBoolean()

    private var config: DiscountConfig = DiscountConfig.createDefault()

    /**
     * The default config stays in use until the remote one loads; a load error leaves it
     * unchanged.
     */
    init {
        RemoteConfig.discount()
            .o(this::onConfigError)
            .q(this::onConfigLoaded)
            .I()

        // Only fragment events from the discount dialog reach the shown and closed handling.
        eventBus.fragmentEvents
            .B(this::isDiscountFragment)
            .u(this::onSessionEvent)
            .h0()
    }

    private fun onConfigError(throwable: Throwable) {
        SpectrLog.AppLog.errorWithCause("DiscountPromo. Error on config parsing", throwable)
    }

    private fun onConfigLoaded(loaded: DiscountConfig) {
        config = loaded
        PromoLog.Log2.debug("DiscountPromo. Config updated ${loaded.enabled}")
    }

    private fun isDiscountFragment(event: FragmentEvent): Boolean {
        return event.fragment is DiscountPromoFragment
    }

    private fun onSessionEvent(event: FragmentEvent) {
        // 106 marks the promo as shown, 201 as closed
        when (event.state) {
            106 -> onPromoShown()
            201 -> onPromoClosed()
        }
    }

    private fun showPromoDialog(activity: FragmentActivity, emitter: c_2) {
        DiscountPromoFragment.show(activity)
            .observable
            .q { onPromoDismissed(emitter, it) }
            .I()
    }

    private fun onPromoDismissed(emitter: c_2, result: Unit) {
        emitter.onComplete()
    }

    /**
     * The session is recorded before the dialog appears, so accepts refuses a second showing in
     * the same session even if this one never finishes.
     */
    override fun show(activity: FragmentActivity, session: Session, force: Boolean): b_2 {
        sessionStore.shownSession = session.sessionId

        // The returned completable finishes only when the dialog emits its result.
        return b_2.h { emitter -> showPromoDialog(activity, emitter) }
    }

    /**
     * Checks run in order: premium, enabled flag, time window, then one showing per session.
     */
    override fun accepts(session: Session): Boolean {
        if (context.getAppState().isPremium) {
            PromoLog.Log2.debug("DiscountPromo. Premium user. Ignore show")
            return false
        }

        if (!config.enabled) {
            PromoLog.Log2.debug("DiscountPromo. disabled. Ignore show")
            return false
        }

        val time = System.currentTimeMillis()
        // The window is inclusive at both ends, startMillis through endMillis.
        if (config.startMillis > time || config.endMillis < time) {
            return false
        }

        if (sessionStore.shownSession == session.sessionId) {
            PromoLog.Log2.debug("DiscountPromo. was shown on this session. Ignore show")
            return false
        }

        return true
    }

    fun onPromoClosed() {
        // Only a shown promo logs as closed; the flag is then set back to true.
        if (shown.compareAndSet(true, false)) {
            PromoLog.Log2.verbose("DiscountPromo. closed")

            shown.set(true)
        } else {
            PromoLog.Log2.verbose("DiscountPromo. already closed")
        }
    }

    fun onPromoShown() {
        // Logs shown once, on the first shift from false to true.
        if (shown.compareAndSet(false, true)) {
            PromoLog.Log2.verbose("DiscountPromo. shown")

            shown.set(true)
        } else {
            PromoLog.Log2.verbose("DiscountPromo. already shown")
        }
    }

}
