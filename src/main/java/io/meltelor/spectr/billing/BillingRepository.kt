/*
 * Keeps the stored plan, expiry and owned one-time SKUs in step with Play Billing purchases. On
 * construction it subscribes to purchase updates and loads all product details. The product list
 * goes to observeProducts, and every purchase event or finished product load triggers
 * syncPurchases. syncPurchases queries in-app and subscription purchases together, writes the
 * owned SKUs, and then derives the plan: a lifetime SKU comes first, then an auto-renewing
 * subscription's period end, else free. Callers read the results through observePlan,
 * observeIsSubscribed and purchaseUpdates, and start a purchase with purchase.
 */
package io.meltelor.spectr.billing

import android.app.Activity
import android.app.Application
import app.billing.BillingManager
import app.billing.event.BaseEvent
import app.billing.event.BillingErrorEvent
import app.billing.event.PurchaseEvent
import app.billing.sku.SkuDetailsCopy
import app.billing.sku.PurchaseCopy
import com.syvania.core.utils.ArgLazy
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.Single
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.prefs.AppPreferences
import java.util.Date
import kotlin.math.floor

class BillingRepository(application: Application) {

    companion object : ArgLazy<BillingRepository, Application>(::BillingRepository){

    }

    /**
     * Typed as PlanPreferences, so only plan, expiry, ownedSkus and observePlan are reachable
     * here.
     */
    private val preferences : PlanPreferences = AppPreferences(application)
    private val billingManager  = BillingManager.getInstance(application, "YOUR_PLAY_LICENSE_KEY", PlanSkuMap.getSkuTypes())

    /**
     * A BehaviorSubject, so each new observeProducts subscriber first receives the latest product
     * list.
     */
    private val purchasesSubject = BehaviorSubject.create<List<SkuDetailsCopy>>()

    /**
     * Each owned one-time SKU, emitted after every purchase sync has stored it.
     */
    private val ownedSkuSubject = PublishSubject.create<String>()

    init {
        billingManager
                .getPurchaseUpdates()
                .doOnNext(this::onBillingEvent)
                .subscribe()

        // The onSyncComplete method reference serves as the CompletableSource for andThen, so
        // syncPurchases runs once product details have been emitted.
        billingManager
                .getAllProductDetails()
                .doOnSuccess(this::emitPurchases)
                .ignoreElement()
                .andThen(this::onSyncComplete)
                .doOnError(this::logSyncError)
                .subscribe()
    }

    private fun onBillingEvent(event: BaseEvent) {
        SpectrLog.info("OnBillingEvent")
        if (event is PurchaseEvent) {
            syncPurchases() //update purchases on billing event
        } else if (event is BillingErrorEvent) {
        }
    }

    private fun emitPurchases(list: List<SkuDetailsCopy>) {
        purchasesSubject.onNext(list)
    }

    private fun onSyncComplete(subscription: CompletableObserver) {
        syncPurchases()
    }

    private fun logSyncError(error: Throwable) {
        SpectrLog.error("Error on purchases sync")
    }

    /**
     * Returns the end of the billing period that is currently running. For example, a monthly plan
     * has a 30-day period; bought 45 days ago, that gives 1.5 periods, floored to 1, plus 1 makes
     * 2, so the expiry is the purchase time plus 60 days, 15 days from now. With no purchase, the
     * result is the current time.
     */
    private fun computeExpiry(purchase: PurchaseCopy?) = purchase?.let {
        val sku = it.sku
        val durationMs = PlanHelper.getPlanDurationMillis(sku)
        val passed = System.currentTimeMillis() - it.purchaseTime
        val passedPeriods = (floor(passed.toDouble() / durationMs) + 1).toInt()
        it.purchaseTime + passedPeriods *durationMs
    } ?: System.currentTimeMillis()

    private fun containsSku(list: List<PurchaseCopy>, sku:String) = list.any { it.sku == sku }


    private fun launchBillingFlow(activity: Activity, productId: String, skuType : String, sub: Disposable?) {
        billingManager.launchPurchaseFlow(activity, productId, skuType)
            .subscribe()
    }

    /**
     * Zip waits for both queries. The plan is derived only when in-app and subscription results
     * are both available.
     */
    private fun syncPurchases() {
            SpectrLog.info("start syncing purchases")
            Single.zip(
                billingManager.queryPurchases("inapp"),
                billingManager.queryPurchases("subs")
            ) { inapp, subs ->
                SpectrLog.debug("BILLING", "syncPurchases complete")
                // The owned SKUs are replaced by the one-time purchases found; with none, a consumed
                // or refunded SKU is cleared.
                if (inapp.isNotEmpty()) {
                    val ownedSkus: MutableList<String?> =
                        ArrayList<String?>(10)
                    for (i in inapp.indices) {
                        ownedSkus.add(inapp[i].sku)
                    }
                    // toSet drops duplicate SKUs before storing them.
                    preferences.ownedSkus = ownedSkus.toSet() as Set<String>
                } else {
                    preferences.ownedSkus = emptySet()
                }
                // Emits after storing, so purchaseUpdates subscribers that read preferences see
                // the new set.
                preferences.ownedSkus.forEach(ownedSkuSubject::onNext)

                //check if lifetime | lifetime discount is owned
                if (containsSku(inapp, "lifetime_plan") || containsSku(inapp, "lifetime_discount_plan") || containsSku(
                        inapp,
                        "test_lifetime_plan"
                    )
                ) {
                    // A lifetime purchase overrides any subscription and never expires.
                    preferences.plan = "lifetime"
                    preferences.expiry = Long.MAX_VALUE
                } else if (subs.isNotEmpty()) {
                    // Starts from the stored values. Each auto-renewing subscription overwrites
                    // them, so the last one in the list wins. Subscriptions that are not
                    // auto-renewing leave the stored plan as it is.
                    var validUntil = preferences.expiry
                    var plan = preferences.plan
                    for (purchase in subs) {
                        if (purchase.isAutoRenewing) {
                            validUntil = computeExpiry(purchase)
                            // Any SKU other than monthly_plan is treated as annual.
                            plan = if ((purchase.sku == "monthly_plan")) "monthly" else "annual"
                        }
                    }
                    // A period end in the past, or the -1 marker, downgrades the plan to free and
                    // stores -1 as the expiry.
                    if (System.currentTimeMillis() > validUntil || validUntil == -1L) {
                        validUntil = -1
                        plan = "free"
                    }
                    SpectrLog.infoFormat("OnSubscriptionUpdate: $plan valid until: %s", validUntil.takeIf { it != -1L}?.let { Date(it).toString() } ?: "-" )
                    preferences.expiry = validUntil
                    preferences.plan = plan
                } else {
                    // With no purchases of either kind, the expiry is 0, not -1.
                    preferences.expiry = 0L
                    preferences.plan = "free"
                }
                true
            }
                .ignoreElement()
                .doOnError { error ->
                    SpectrLog.error("Error on getting purchases: " + error.localizedMessage)
                }
                .subscribe()
    }

    fun getSkuDetails(sku: String) = billingManager.consumeProduct(sku)

    fun observePlan() = preferences.observePlan()

    /**
     * Drops one emission when a plan string is already stored, and none when it is empty.
     */
    fun observeIsSubscribed() = preferences.observePlan().skip(if(preferences.plan.isNotEmpty()) 1 else 0)

    fun observeProducts() = purchasesSubject

    val plan get() = preferences.plan

    fun purchaseUpdates(): Observable<String> = ownedSkuSubject

    /**
     * The billing flow is launched only on subscription, so the purchase stream is already
     * listening. The first purchase event completes the Single; a stream that ends empty makes
     * singleOrError fail.
     */
    fun purchase(activity: Activity, productId: String, skuType : String) =
        billingManager
            .getPurchaseStream()
            .take(1)
            .singleOrError()
            .doOnSubscribe { launchBillingFlow(activity, productId, skuType, it) }

    fun disconnect() {
        billingManager.restorePurchases()
    }
}
