/*
 * Consumes a purchase through BillingClient.consumeAsync as an RxJava Observable. observe stores
 * the client and returns Observable.create over this object, so each subscription sends one
 * consume request built from the token.
 */
package app.billing.rx

import app.billing.codes.isSuccessful
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ConsumeParams
import com.syvania.billing.exception.BillingResponseException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class ConsumePurchaseObservable(private val purchaseToken: String) : BillingObservable<Int>() {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

        requireNotNull(billingClient).consumeAsync(params) { billingResult, _ ->
            emitter.takeIf { !it.isDisposed }?.apply {
                if (billingResult.isSuccessful) {
                    // On this branch the code is always OK, since isSuccessful admits no other
                    // code.
                    onNext(billingResult.responseCode)
                    onComplete()
                } else {
                    onError(BillingResponseException(billingResult.responseCode))
                }
            }
        }
    }

    fun observe(client: BillingClient): Observable<Int> {
        billingClient = client
        return Observable.create(this)
    }

}
