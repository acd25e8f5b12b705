/*
 * Opens a BillingClient connection during construction and pushes each client whose setup succeeds
 * into a subject, which observeClient exposes with a retry transformer applied. A failed setup
 * sets ERROR and schedules a new connect after a delay taken from a fixed list, working through
 * that list once. A service disconnect only records DISCONNECTED. The integer state is used only
 * for log messages. Because the subject is a PublishSubject, a subscriber that attaches after a
 * client was emitted does not receive that client.
 */
package app.billing

import android.content.Context
import app.billing.codes.isSuccessful
import app.billing.rx2.RetryTransformer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

internal class BillingConnectionController(
            private val context: Context,
            private val listener: PurchasesUpdatedListener
        ) {

    private var state: Int = IDLE
    private var retryCount: Int = 0
    /**
     * These are seconds to wait before each reconnect. retryCount is never reset, so the
     * controller makes at most five reconnects in its lifetime, waiting 1, 1, 3, 5 and 15 seconds.
     */
    private val retryDelays = listOf(1, 1, 3, 5, 15)

    /**
     * The shown code never errors or completes this subject, so any error logged in observeClient
     * comes from the composed transformer.
     */
    private val clientSubject: PublishSubject<BillingClient> = PublishSubject.create()

    private fun setState(newState: Int) {
        state = newState
        BillingLogger.verbose("Billing client controller state update ${describeState()}")
    }

    private fun describeState(): String {
        return when (state) {
            IDLE -> "IDLE"
            CONNECTING -> "CONNECTING"
            CONNECTED -> "CONNECTED"
            DISCONNECTED -> "DISCONNECTED"
            ERROR -> "ERROR"
            RETRY -> "RETRY"
            else -> "UNKNOWN"
        }
    }

    fun observeClient(): Observable<BillingClient> {
        return clientSubject.compose(RetryTransformer())
                .doOnError(logConnectionError())
    }

    private fun logConnectionError(): (Throwable) -> Unit {
        return {
            BillingLogger.error("Error on BillingClient connection $it")
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the fields that
     * connect and its callbacks use.
     */
    init {
        connect()
    }

    private fun connect() {

        BillingLogger.debug("Establishing BillingClient connection")

        // Every attempt builds a new client with the shared purchases listener, so a retry never
        // reuses a client whose setup failed.
        val billingClient = BillingClient.newBuilder(context)
                .setListener(listener)
                .enablePendingPurchases()
                .build()

        setState(CONNECTING)

        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.isSuccessful) {
                    setState(CONNECTED)
                    clientSubject.onNext(billingClient)
                } else {
                    setState(ERROR)
                    // The subject is not terminated, so a successful reconnect still delivers its client.
                    BillingLogger.error("BillingClient. Connection failed: ${billingResult.responseCode}")
                    scheduleReconnect()
                }
            }

            // Only the state changes here. No reconnect is scheduled, and subscribers keep the
            // client they were last given.
            override fun onBillingServiceDisconnected() {
                setState(DISCONNECTED)
            }

        })
    }

    private fun scheduleReconnect() {
        if (retryCount >= retryDelays.size) {
            BillingLogger.debug("Max reconnection retries reached. Ignore")
            return
        }
        // This reads the delay and then advances the counter. The first failure uses index 0 (1 s)
        // and the fifth uses index 4 (15 s). A sixth failure finds retryCount at 5 and returns
        // above.
        val delay = retryDelays[retryCount++].toLong()
        BillingLogger.debug("Schedule BillingClient reconnection retry in $delay sec.")
        setState(RETRY)
        // The timer fires on the main thread, so connect and its client setup start there. The
        // returned Disposable is not kept.
        Completable.timer(delay, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnComplete { connect() }
            .subscribe()
    }

    companion object {

        /**
         * These codes are used only by setState and describeState for logging.
         */
        private const val IDLE = 0

        private const val CONNECTING = 1

        private const val CONNECTED = 2

        private const val DISCONNECTED = 3

        private const val ERROR = 4

        private const val RETRY = 5

    }

}
