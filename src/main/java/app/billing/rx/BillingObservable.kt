/*
 * Base for the billing Observables. Each subclass's observe sets billingClient and dispose clears
 * it, so isDisposed simply reports whether the client is null.
 */
package app.billing.rx

import com.android.billingclient.api.BillingClient
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable

abstract class BillingObservable<T> : ObservableOnSubscribe<T>, Disposable {
    var billingClient: BillingClient? = null

    override fun dispose() {
        billingClient = null
    }

    override fun isDisposed(): Boolean {
        return billingClient == null
    }
}
