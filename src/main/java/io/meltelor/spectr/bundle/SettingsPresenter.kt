package io.meltelor.spectr.bundle

import android.content.Intent
import android.net.Uri
import app.ads.consent.ConsentManager
import e.b.d0.b.a
import io.meltelor.spectr.R
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.billing.PlanPreferences
import io.meltelor.spectr.prefs.AppPreferences2
import io.meltelor.spectr.ui.fragment.SettingsFragment

class SettingsPresenter : BasePresenter<SettingsFragment>() {
    private val billingClient = ConsentManager.getInstance()

    override fun onAttached() {
        super.onAttached()
        // The debug section is always hidden.
        view?.setDebugSectionVisible(false)

        // The subscription section is shown only for the annual plan.
        view?.setSubscriptionVisible(purchaseManager.plan == "annual")
    }

    fun openSubscriptions() {
        // Opens the store's subscription management page in whatever app handles the link.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
        view?.context?.startActivity(intent)
    }

    fun buyLifetime() {
        purchaseManager.getSkuDetails("lifetime_plan").v()
        // Returns when no context is attached, after the first request has already been made.
        val context = view?.requireContext() ?: return
        val store: PlanPreferences = AppPreferences2(context)
        // Each owned sku is requested in turn; after all of them complete on the main thread, the
        // plan is set to free.
        e.b.q.N(store.ownedSkus)
                .H { sku ->
                    SpectrLog.AppLog.verbose("Consume purchase $sku")
                    purchaseManager.getSkuDetails(sku)
                }
                .r(a.a())
                .k { ->
                    store.setPlan("free")
                    view?.showMessage("Consumed")
                }.v()
    }

    fun restorePurchases() {
        purchaseManager.disconnect()
        // The completion message is shown right after the disconnect call, without waiting for a
        // result.
        view?.showMessageRes(R.string.restore_complete)
    }

    fun disconnectBilling() {
        billingClient.revokeConsent()
    }
}
