/*
 * Shared base for this package's presenters: it extends the library presenter, gives subclasses
 * the billing repository instance and the application as their app state, and writes a debug log
 * line with the concrete class name on attach, destroy and detach.
 */
package io.meltelor.spectr.bundle

import io.meltelor.spectr.AppState
import io.meltelor.spectr.SpectrApplication
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.billing.BillingRepository

abstract class BasePresenter<F> : com.syvania.core.presenter.BasePresenter<F>() {
    protected val purchaseManager = BillingRepository.instance
    /**
     * Open so a subclass can supply its own state; several presenters read isReady from it.
     */
    open val settings: AppState = SpectrApplication.instance

    override fun onAttached() {
        super.onAttached()
        SpectrLog.debug(this.javaClass.simpleName + ". Bind")
    }

    override fun onDestroyed() {
        super.onDestroyed()
        SpectrLog.debug(this.javaClass.simpleName + ". Unbind")
    }

    override fun detach() {
        SpectrLog.debug(this.javaClass.simpleName + ". Destroyed")
    }
}
