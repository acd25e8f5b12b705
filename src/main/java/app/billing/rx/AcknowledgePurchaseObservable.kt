/*
 * Wraps BillingClient.acknowledgePurchase in an RxJava Observable. observe stores the client and
 * creates the Observable, and each subscription issues one acknowledge call. A successful result
 * emits the purchase token taken from the params, then completes.
 */
package app.billing.rx

import app.billing.codes.isSuccessful
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.syvania.billing.exception.BillingResponseException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class AcknowledgePurchaseObservable(private val params: AcknowledgePurchaseParams) : BillingObservable<String>() {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        // If observe never set a client, requireNotNull throws IllegalArgumentException, which
        // Observable.create passes on as onError.
        requireNotNull(billingClient).acknowledgePurchase(params) { billingResult ->
            emitter.takeIf { !it.isDisposed }?.apply {
                if (billingResult.isSuccessful) {
                    onNext(params.purchaseToken)
                    onComplete()
                } else onError(BillingResponseException(billingResult.responseCode))
            }
        }
    }

    fun observe(client: BillingClient): Observable<String> {
        billingClient = client
        return Observable.create(this)
    }
}
