/*
 * Wraps the Play BillingClient in RxJava streams for product details, purchase launch,
 * acknowledgement, consumption and restore, and exposes one process-wide instance through the
 * companion. Construction starts a BillingConnectionController whose client stream drives
 * everything else. Each client it emits triggers a purchase sync, and every query or action
 * flatMaps over that stream to reach a client. Purchase updates are verified against the public
 * key; valid ones become PurchaseEvents and are acknowledged, and failed results become
 * BillingErrorEvents on one shared subject. Each sync writes the verified purchases to
 * PurchaseStore, which consumePurchase later reads to find a purchase token.
 */
package app.billing

import android.app.Application
import android.app.Activity
import android.text.TextUtils
import app.billing.codes.codeName
import app.billing.codes.description
import app.billing.codes.isSuccess
import app.billing.codes.isSuccessful
import app.billing.event.BillingErrorEvent
import app.billing.event.BaseEvent
import app.billing.event.PurchaseEvent
import app.billing.sku.SkuDetailsCopy
import app.billing.sku.PurchaseCopy
import app.billing.rx.AcknowledgePurchaseObservable
import app.billing.rx.ConsumePurchaseObservable
import app.billing.rx.QuerySkuDetailsObservable
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import java.io.IOException

class BillingManager(
        private val application: Application,
        private val publicKey: String,
        private val products: Map<String, String> // productId to sku type (inapp or subs)
): Any() {

    /**
     * Holds the verified purchases. Every sync writes to it, and consumePurchase reads it to find
     * the purchase for a product id.
     */
    private val mSettings: PurchaseStore = PurchaseStore(application)

    /**
     * Because this is a PublishSubject, listeners see only events emitted after they subscribe.
     */
    private val purchaseSubject: PublishSubject<BaseEvent> = PublishSubject.create()

    private val billingController: BillingConnectionController
    private var clientObservable: Observable<BillingClient>

    /**
     * The controller starts connecting in its own init, so the purchases listener is handed over
     * here. The subscription below runs for the manager's lifetime and starts a sync for every
     * client emitted, including each one after a reconnect.
     */
    init {
        billingController = BillingConnectionController(
                application,
                purchaseUpdateListener()
        )
        clientObservable = billingController.observeClient()
        clientObservable.doOnNext {
            onClientReady(it)
        }.subscribe()
    }

    private fun purchaseUpdateListener(): PurchasesUpdatedListener {
        return PurchasesUpdatedListener { result, purchases ->
            handlePurchasesUpdate(result, purchases)
        }
    }

    /**
     * Unlike handlePurchasesUpdate, this emits no events and skips invalid purchases without
     * logging them. A null list is treated as empty, so the store is then saved with an empty
     * list.
     */
    private fun handlePurchasesSync(purchases: List<PurchaseCopy>?) {
        val purchasesToAcknowledge = ArrayList<Purchase>()
        purchases?.forEach {
            if (isPurchaseValid(it)) {
                BillingLogger.infoFormat("Verified purchase received: %s", it)
                purchasesToAcknowledge.add(it)
            }
        }
        // The saved list also keeps purchases that are already acknowledged, because the
        // acknowledged filter applies only inside acknowledgePurchases.
        acknowledgePurchases(purchasesToAcknowledge)
        mSettings.savePurchases(purchasesToAcknowledge)
    }

    private fun handlePurchasesUpdate(billingResult: BillingResult, purchases: List<Purchase>?) {

        BillingLogger.verbose("Purchases updated ${billingResult.responseCode}, purchases: ${purchases}")

        // A successful result that arrives with a null list still takes the error branch, emitting
        // a BillingErrorEvent that carries the success code.
        if (isSuccessful(billingResult) && purchases != null) {
            val purchasesToAcknowledge = ArrayList<Purchase>()
            purchases.forEach {
                if (isPurchaseValid(it)) {
                    BillingLogger.infoFormat("Verified purchase received: %s", it)
                    purchasesToAcknowledge.add(it)
                    purchaseSubject.onNext(PurchaseEvent(it))
                } else {
                    BillingLogger.debug("Cannot verify purchase: $it")
                }
            }
            acknowledgePurchases(purchasesToAcknowledge)
        } else {
            purchaseSubject.onNext(
                    BillingErrorEvent(
                            billingResult.responseCode,
                            codeName(billingResult.responseCode),
                            description(billingResult.responseCode)
                    )
            )
        }
    }

    /**
     * Only an IOException is caught and counted as invalid; any other exception from the verifier
     * propagates to the caller.
     */
    private fun isPurchaseValid(purchase: Purchase): Boolean {
        return try {
            PurchaseValidator.verify(publicKey, purchase.originalJson, purchase.signature)
        } catch (e: IOException) {
            BillingLogger.errorWithCause("Error on trying to validate a purchase", e)
            false
        }
    }

    private fun acknowledgePurchases(purchases: List<Purchase>) {

        BillingLogger.info("Acknowledge Purchases: $purchases")

        if (purchases.isEmpty()) return

        // Purchases that are already acknowledged, or not in PURCHASED state (a pending one, for
        // example), are skipped. The rest are acknowledged through the client stream in parallel
        // by flatMap, so one error ends the chain and stops logging of the remaining results.
        Observable.fromIterable(purchases)
                .filter {
                    !it.isAcknowledged
                }
                .filter {
                    isPurchased(it)
                }
                .map {
                    toAcknowledgeAction(it)
                }
                .flatMap {
                    acknowledgeOnClient(it)
                }
                .doOnError {
                    logAcknowledgeError(it)
                }
                .doOnNext {
                    logAcknowledged(it)
                }
                .subscribe()

    }

    /**
     * This is fire-and-forget: the Disposable is not kept, and errors are only logged.
     */
    private fun syncPurchases() {
        queryAllPurchases()
            .doOnSuccess { handlePurchasesSync(it) }
            .doOnError { logSyncError(it) }
            .subscribe()
    }

    private fun getProductType(sku: String): String {
        // Product ids missing from the map get an empty type, which is passed unchanged into the
        // details query.
        return products[sku] ?: ""
    }

    /**
     * When no skuType is given, the type is looked up in products by product id.
     */
    fun launchPurchaseFlow(
            activity: Activity,
            productId: String,
            skuType: String = getProductType(productId)
    ): Single<String> {
        return getProductDetails(skuType, productId)
                .map { toBillingFlowParams(it) }
                .flatMapObservable {
                    launchFlowWithClient(activity, it)
                }
                .singleOrError()
                .flatMap { onLaunchResult(productId, it) }
    }

    private fun launchFlowWithClient(
            activity: Activity,
            billingFlowParams: BillingFlowParams
    ): Observable<BillingResult> {
        // The flow is launched against each client the stream emits after subscription.
        return clientObservable.flatMap {
            Observable.just(it.launchBillingFlow(activity, billingFlowParams))
        }
    }

    /**
     * Resolves to the product id when the launch result is successful; any other result becomes an
     * error whose message includes that result.
     */
    private fun onLaunchResult(productId: String, launchResult: BillingResult): SingleSource<out String>? {
        if (isSuccessful(launchResult)) {
            return Single.just(productId)
        } else {
            return Single.error(Throwable("Error on launch billing flow: $launchResult"))
        }
    }

    private fun onClientReady(client: BillingClient) {
        syncPurchases()
    }

    private fun acknowledgeOnClient(action: AcknowledgePurchaseObservable): Observable<String> {
        return clientObservable.flatMap { action.observe(it) }
    }

    /**
     * Takes the first stored purchase list, keeps the entries whose sku equals productId and
     * consumes each of them. With no match, the Completable completes without consuming anything
     * and still logs "Purchase consumed".
     */
    fun consumePurchase(productId: String): Completable {
        return mSettings.loadPurchases()
                .take(1)
                .flatMapIterable {
                    purchasesAsIterable(it)
                }
                .filter {
                    it.sku == productId
                }
                .map { toPurchaseItem(it) }
                .flatMapCompletable { consumeRecord(it) }
                .doOnComplete {
                    logConsumed()
                }
                .doOnError { logConsumeError(it) }
    }

    /**
     * This is an alias of launchPurchaseFlow, with the product type taken from products.
     */
    fun purchaseSku(activity: Activity, productId: String) = launchPurchaseFlow(activity, productId)

    fun consumeProduct(productId: String) = consumePurchase(productId)

    /**
     * Queries a one-element id list and returns its first entry. If no details come back, it[0]
     * throws and the Single fails with IndexOutOfBoundsException.
     */
    fun getProductDetails(skuType: String, productId: String): Single<SkuDetailsCopy> {
        return getProductsDetails(skuType, listOf(productId))
                .map { firstOf(it) }
    }

    /**
     * take(1) limits this to the first consume result from the first client. The result code is
     * discarded, and completion starts a new sync so the store reflects the consumption.
     */
    fun consumeRecord(purchase: PurchaseCopy): Completable {
        return clientObservable.flatMap { consumeOnClient(purchase, it) }
                .take(1)
                .singleOrError()
                .ignoreElement()
                .doOnComplete { syncPurchases() }
    }

    private fun consumeOnClient(
            purchase: PurchaseCopy,
            client: BillingClient
    ): Observable<Int> {
        val consumeAction = ConsumePurchaseObservable(purchase.purchaseToken)
        return consumeAction.observe(client)
    }

    /**
     * Products with an empty type are skipped, and any type other than SUBS counts as in-app. For
     * example, {a: inapp, b: subs, c: ""} gives inapps [a] and subs [b], and c is dropped.
     */
    fun getAllProductDetails(): Single<List<SkuDetailsCopy>> {

        val inapps = ArrayList<String>()
        val subs = ArrayList<String>()

        products.keys.forEach {
            val type = products[it]
            if (TextUtils.isEmpty(type)) return@forEach
            if (type == BillingClient.SkuType.SUBS) {
                subs.add(it)
            } else {
                inapps.add(it)
            }
        }

        // When both lists are filled, the two queries are zipped with in-app results first. When
        // both are empty, an in-app query with an empty list is still made.
        return if (subs.isNotEmpty() && inapps.isNotEmpty()) {
            getProductsDetails(BillingClient.SkuType.INAPP, inapps)
                    .zipWith(
                            getProductsDetails(BillingClient.SkuType.SUBS, subs),
                            BiFunction { i: List<SkuDetailsCopy>, s: List<SkuDetailsCopy> ->  mergeProductLists(i, s)}
                    )
        } else if (subs.isNotEmpty()) {
            getProductsDetails(BillingClient.SkuType.SUBS, subs)
        } else {
            getProductsDetails(BillingClient.SkuType.INAPP, inapps)
        }
    }

    fun getProductsDetails(skuType: String, skuList: List<String>): Single<List<SkuDetailsCopy>> {

        val productParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(skuType)
                .build()

        val action = QuerySkuDetailsObservable(productParams)

        // firstOrError uses only the first details list, which comes from the first client emitted
        // after subscription. Each SkuDetails is then wrapped in SkuDetailsCopy, keeping the
        // order.
        return Observable.just(action)
                .flatMap {
                    clientObservable.flatMap { client ->
                        action.observe(client)
                    }
                }
                .firstOrError()
                .toObservable()
                .flatMapIterable { productsAsIterable(it) }
                .map { toProductDetails(it) }
                .toList()
    }

    private fun queryPurchasesByType(
            skuType: String,
            client: BillingClient
    ): Observable<List<Purchase>> {
        // This is a direct call on the client. With a success code, a null list becomes an empty
        // one; any other code becomes an error that carries that code.
        val result = client.queryPurchases(skuType)
        return if (isSuccess(result.responseCode)) {
            if (result.purchasesList == null) {
                Observable.just(ArrayList())
            } else {
                Observable.just(result.purchasesList)
            }
        } else {
            Observable.error(Throwable("Error on query purchases: ${result.responseCode}"))
        }
    }

    private fun mergeProductLists(
            products1: List<SkuDetailsCopy>,
            products2: List<SkuDetailsCopy>
    ): List<SkuDetailsCopy> {
        return ArrayList<SkuDetailsCopy>().apply {
            this.addAll(products1)
            this.addAll(products2)
        }
    }

    fun queryPurchases(skuType: String): Single<List<PurchaseCopy>> {
        // take(1) keeps only the list from the first client, so later reconnects do not add
        // results to this Single.
        return clientObservable.flatMap {
            queryPurchasesByType(skuType, it)
        }
                .take(1)
                .flatMapIterable { purchaseListAsIterable(it) }
                .map { toPurchaseRecord(it) }
                .toList()

    }

    fun queryAllPurchases(): Single<List<PurchaseCopy>> {
        // Both queries must succeed, or the zipped Single fails. In the combined list, in-app
        // purchases come before subscriptions.
        return Single.zip(
                queryPurchases(BillingClient.SkuType.INAPP),
                queryPurchases(BillingClient.SkuType.SUBS),
                BiFunction { inapps: List<PurchaseCopy>, subs: List<PurchaseCopy> -> combinePurchases(inapps, subs) }
        )
    }

    private fun combinePurchases(
            inapps: List<PurchaseCopy>,
            subs: List<PurchaseCopy>
    ): ArrayList<PurchaseCopy> {
        val purchases = ArrayList<PurchaseCopy>()
        purchases.addAll(inapps)
        purchases.addAll(subs)
        return purchases
    }

    private fun toBillingFlowParams(it: SkuDetailsCopy): BillingFlowParams {
        return BillingFlowParams.newBuilder().setSkuDetails(it).build()
    }

    companion object {
        /**
         * Volatile together with the second null check inside synchronized lets only one manager
         * be created when threads race. Later calls return that instance and ignore their
         * arguments.
         */
        @Volatile
        private var instance: BillingManager? = null

        fun getOrCreateInstance(
                application: Application,
                appPublicKey: String,
                products: Map<String, String>
        ): BillingManager {
            if (instance == null) {
                synchronized(BillingManager::class.java) {
                    if (instance == null) {
                        instance = BillingManager(application, appPublicKey, products)
                    }
                }
            }
            return requireNotNull(instance)
        }

        /**
         * Throws IllegalArgumentException if no instance has been created yet.
         */
        fun getInstanceOrThrow(): BillingManager {
            return requireNotNull(instance)
        }

        fun getInstance(application: Application, appPublicKey: String, products: Map<String, String>) =
                getOrCreateInstance(application, appPublicKey, products)

        fun getInstance() = getInstanceOrThrow()
    }

    private fun purchaseListAsIterable(it: List<Purchase>) = it

    private fun productsAsIterable(it: List<SkuDetails>) = it

    private fun purchasesAsIterable(it: List<Purchase>) = it

    private fun firstOf(it: List<SkuDetailsCopy>) = it[0]

    private fun toProductDetails(it: SkuDetails) = SkuDetailsCopy(it)

    private fun toPurchaseRecord(it: Purchase) = PurchaseCopy(it)

    /**
     * A pending purchase fails this check, so it is neither acknowledged nor counted as purchased.
     */
    private fun isPurchased(purchase: Purchase) = purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    /**
     * Only the purchase token is put into the acknowledgement parameters.
     */
    private fun toAcknowledgeAction(purchase: Purchase): AcknowledgePurchaseObservable {
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        val acknowledgePurchase = AcknowledgePurchaseObservable(acknowledgeParams)
        return acknowledgePurchase
    }

    private fun logAcknowledged(s: String) {
        BillingLogger.verbose("Acknowledged: $s")
    }

    private fun logAcknowledgeError(it: Throwable) {
        BillingLogger.errorWithCause("Error on purchase acknowledge", it)
    }

    private fun logSyncError(e: Throwable?) {
        BillingLogger.error("Error on purchases sync $e")
    }

    private fun logConsumed() {
        BillingLogger.verbose("Purchase consumed")
    }

    private fun logConsumeError(it: Throwable?) {
        BillingLogger.error("Error on Purchase consume $it")
    }

    private fun isSuccessful(result: BillingResult) = result.isSuccessful

    private fun toPurchaseItem(it: Purchase) = PurchaseCopy(it)

    /**
     * Runs the same sync that each new client triggers: it acknowledges verified purchases and
     * saves them to the store.
     */
    fun restorePurchases() {
        BillingLogger.verbose("Restore purchases")
        syncPurchases()
    }

    /**
     * This getter and getPurchaseUpdates return the same subject, so subscribers of either receive
     * identical events.
     */
    fun getPurchaseStream(): Observable<BaseEvent> {
        return purchaseSubject
    }

    fun getPurchaseUpdates(): Observable<BaseEvent> {
        return purchaseSubject
    }
}
