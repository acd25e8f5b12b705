/*
 * Backs the settings screen: it always hides the debug section and shows the subscription entry
 * only for the annual plan. Taps become actions on the billing repository, the store's
 * subscription page, local plan preferences or the consent manager.
 */
package io.meltelor.spectr.bundle

import android.content.Intent
import android.net.Uri
import app.ads.consent.ConsentManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.meltelor.spectr.R
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.billing.PlanPreferences
import io.meltelor.spectr.prefs.AppPreferences
import io.meltelor.spectr.ui.fragment.SettingsFragment

class SettingsPresenter : BasePresenter<SettingsFragment>() {
    private val consentManager = ConsentManager.getInstance()

    override fun onAttached() {
        super.onAttached()
        view?.setDebugSectionVisible(false)

        view?.setSubscriptionVisible(purchaseManager.plan == "annual")
    }

    fun openSubscriptions() {
        // Opens the subscription management page in whatever app handles the view intent; nothing
        // starts if the fragment has no context.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
        view?.context?.startActivity(intent)
    }

    fun buyLifetime() {
        purchaseManager.getSkuDetails("lifetime_plan").subscribe()
        val context = view?.requireContext() ?: return
        val store: PlanPreferences = AppPreferences(context)
        // Each owned SKU maps to a Completable from getSkuDetails. The plan becomes free and the
        // message appears only after all of them complete. An empty owned list therefore resets
        // the plan at once, and a single failure skips the reset.
        Observable.fromIterable(store.ownedSkus)
                .flatMapCompletable { sku ->
                    SpectrLog.verbose("Consume purchase $sku")
                    purchaseManager.getSkuDetails(sku)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { ->
                    store.plan = "free"
                    view?.showMessage("Consumed")
                }.subscribe()
    }

    fun restorePurchases() {
        purchaseManager.disconnect()
        view?.showMessageRes(R.string.restore_complete)
    }

    fun revokeConsent() {
        consentManager.revokeConsent()
    }
}
