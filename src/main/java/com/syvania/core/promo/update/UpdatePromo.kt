/*
 * Decides when the update prompt may be shown, and shows it. At construction it subscribes to the
 * update checks and stores whether an update exists and whether it is mandatory, both in atomic
 * flags and in persistent preferences. It also subscribes to fragment events, which toggle
 * dialogShown as an UpdateDialog appears or closes. A caller asks accepts for a session and then
 * subscribes to the Completable from show. That Completable records the session and completes when
 * the dialog returns its result.
 */
package com.syvania.core.promo.update

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.syvania.core.CoreLogger
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.lifecycle.fragment.FragmentEvent
import com.syvania.core.lifecycle.foreground.Session
import com.syvania.core.lifecycle.state.canCommit
import com.syvania.core.storage.UpdatePreferences
import com.syvania.core.promo.ExtendedPromoController
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Maybe
import io.reactivex.Single
import java.util.concurrent.atomic.AtomicBoolean

class UpdatePromo(
    context: Context,
    updateAvailableMaybe: Maybe<Boolean>,
    mandatoryUpdateSingle: Single<Boolean>,
) : ExtendedPromoController
{
    ///////////////////////////////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////////////////////////////////

    private val preferences: UpdateStorage = UpdatePreferences(context)

    private val sessionManager: LifecycleManager = LifecycleManager.getInstance()

    private val dialogShown: AtomicBoolean = AtomicBoolean()
    private val updateAvailable: AtomicBoolean = AtomicBoolean()
    private val mandatoryUpdate: AtomicBoolean = AtomicBoolean()

    ///////////////////////////////////////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////////////////////////////////////

    init {
        // Only UpdateDialog events pass the filter; state 201 calls onDialogClosed, 106 calls
        // onDialogShown, and other states are ignored.
        sessionManager.fragmentEvents
            .filter(::isUpdateDialogEvent)
            .doOnNext(::onDialogEvent)
            .subscribe()

        // The mandatory check runs only after the availability Maybe finishes, whether it emitted
        // a value or completed empty; an empty Maybe stores the update as unavailable.
        updateAvailableMaybe
            .doOnSuccess(::onUpdateAvailable)
            .doOnComplete(::onUpdateUnavailable)
            .ignoreElement()

            .andThen(mandatoryUpdateSingle)

            .doOnSuccess(::onMandatoryChecked)
            .subscribe()
    }

    private fun isUpdateDialogEvent(it: FragmentEvent): Boolean
    {
        return it.fragment is UpdateDialog
    }

    private fun onDialogEvent(event: FragmentEvent)
    {
        when (event.state) {
            201 -> onDialogClosed()
            106 -> onDialogShown()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Update info
    ///////////////////////////////////////////////////////////////////////////

    private fun onUpdateAvailable(available: Boolean)
    {
        updateAvailable.set(true)
        preferences.isUpdateAvailable = true
    }

    private fun onUpdateUnavailable()
    {
        preferences.isUpdateAvailable = false
    }

    private fun onMandatoryChecked(mandatory: Boolean)
    {
        mandatoryUpdate.set(mandatory)
        preferences.isMandatory = mandatory

        CoreLogger.verbose("Update. Available: $mandatory ${if (mandatoryUpdate.get()) " - mandatory" else ""}")
    }

    ///////////////////////////////////////////////////////////////////////////
    // Dialog
    ///////////////////////////////////////////////////////////////////////////

    private fun showUpdateDialog(activity: FragmentActivity, emitter: CompletableEmitter)
    {
        UpdateDialog.show(activity)
            .observable
            .doOnSuccess { emitter.completeEmitter(it) }
            .subscribe()
    }

    private fun CompletableEmitter.completeEmitter(t: Unit)
    {
        onComplete()
    }

    ///////////////////////////////////////////////////////////////////////////
    // ExtendedPromoController
    ///////////////////////////////////////////////////////////////////////////

    override fun show(
        activity: FragmentActivity,
        session: Session,
        force: Boolean
    ): Completable
    {
        // The session is recorded before the commit check, so a session where the fragment manager
        // cannot commit still counts as shown, and an optional prompt is then skipped for it.
        preferences.shownSession = session.sessionId

        if (!activity.supportFragmentManager.canCommit()) {
            return Completable.complete()
        }

        // Nothing is shown until the Completable is subscribed; each subscription shows a new
        // dialog and completes when that dialog emits its result.
        return Completable.create { emitter -> showUpdateDialog(activity, emitter) }
    }

    override fun accepts(session: Session): Boolean
    {
        // An update counts as available if either this instance saw one or the stored flag from an
        // earlier run says so.
        if (!updateAvailable.get() && !preferences.isUpdateAvailable) {
            CoreLogger.debug("Update. No app update available. Ignore show")
            return false
        }

        // Example: with shownSession 7 and current session 7, an optional update returns false
        // here, but a mandatory one falls through to the next check and can be shown again in the
        // same session.
        if (preferences.shownSession == session.sessionId && !preferences.isMandatory) {
            CoreLogger.debug("Update. dialog was shown on this session. Ignore show")
            return false
        }

        if (dialogShown.get()) {
            CoreLogger.debug("Update. dialog shown. Ignore show")
            return false
        }

        return true
    }

    fun onDialogClosed()
    {
        // The compare-and-set flips the flag only from shown to closed, so a repeated close event
        // just logs.
        val success = dialogShown.compareAndSet(true, false)
        if (success) {
            CoreLogger.verbose("Update. closed")
            dialogShown.set(false)
        } else {
            CoreLogger.verbose("Update. already closed")
        }
    }

    fun onDialogShown()
    {
        val success = dialogShown.compareAndSet(false, true)
        if (success) {
            CoreLogger.verbose("Update. shown")
            dialogShown.set(true)
        } else {
            CoreLogger.verbose("Update. already shown")
        }
    }
}
