/*
 * Runs BillingClient.querySkuDetailsAsync as an RxJava Observable that emits the whole SkuDetails
 * list once and then completes. observe must set the client before subscribing.
 */
package app.billing.rx

import app.billing.codes.isSuccessful
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.syvania.billing.exception.BillingResponseException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class QuerySkuDetailsObservable(private val params: SkuDetailsParams) :
        BillingObservable<List<SkuDetails>>() {

    override fun subscribe(emitter: ObservableEmitter<List<SkuDetails>>) {
        requireNotNull(billingClient).querySkuDetailsAsync(params) { billingResult, skuDetails ->
            emitter.takeIf { !it.isDisposed }?.apply {
                // Both conditions are required. An OK result whose list is null still goes to
                // onError, with a BillingResponseException that carries OK and the text "Success".
                if (billingResult.isSuccessful && skuDetails != null) {
                    onNext(skuDetails)
                    onComplete()
                } else {
                    onError(BillingResponseException(billingResult.responseCode))
                }
            }
        }
    }

    fun observe(client: BillingClient): Observable<List<SkuDetails>> {
        billingClient = client
        return Observable.create(this)
    }
}
