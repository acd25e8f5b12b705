/*
 * Drives BillingManager against BillingClient with purchases signed by a key pair made for the
 * test. It checks three things: the manager's streams, what BillingClient reports as owned, and
 * what PurchaseStore has saved. json and sign build a purchase whose signature is SHA1withRSA over
 * its exact JSON, own registers it as owned, and manager builds a BillingManager with a
 * product-to-type map and idles so its setup finishes first. Whether a purchase verifies depends
 * on the key passed in: a mismatched signature, or a key other than the generated one, leaves a
 * purchase unstored and unacknowledged.
 */
package app.billing

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.billing.event.BillingErrorEvent
import app.idle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingManagerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    // the test's own licence key pair: the app's key is a placeholder
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    /**
     * The X.509-encoded public key in Base64, passed to BillingManager as its key.
     */
    private val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)

    private fun json(token: String) =
            """{"orderId":"GPA.$token","productId":"lifetime_plan","purchaseTime":1700000000000,"purchaseToken":"$token","purchaseState":0}"""

    /**
     * Signs the UTF-8 bytes of the string, so any change to the JSON text afterwards breaks the
     * signature.
     */
    private fun sign(data: String): String = Signature.getInstance("SHA1withRSA").run {
        initSign(keys.private)
        update(data.toByteArray())
        Base64.getEncoder().encodeToString(sign())
    }

    private fun own(purchase: Purchase) = BillingClient.addPurchase(app, BillingClient.SkuType.INAPP, purchase)

    private fun owned() = BillingClient.newBuilder(app).setListener { _, _ -> }.build()
            .queryPurchases(BillingClient.SkuType.INAPP).purchasesList

    /**
     * Blocks for the first list a new PurchaseStore instance emits.
     */
    private fun stored() = PurchaseStore(app).loadPurchases().blockingFirst()

    private fun manager(key: String = publicKey) =
            BillingManager(app, key, mapOf("monthly_plan" to "subs", "lifetime_plan" to "inapp")).also { idle() }

    @Test
    fun `connects and gives the details of its products`() {
        val details = manager().getAllProductDetails().test()
        idle()
        // Both products come back with lifetime_plan first, not in the map's order.
        details.assertValue { list -> list.map { it.sku } == listOf("lifetime_plan", "monthly_plan") }
        assertEquals("$59.99", details.values()[0][0].price)
    }

    @Test
    fun `a purchase flow ends unpaid, as when the user cancels`() {
        val billing = manager()
        val events = billing.getPurchaseUpdates().test()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        billing.launchPurchaseFlow(activity, "lifetime_plan").subscribe()
        idle()
        // A flow that ends unpaid shows up as a single BillingErrorEvent with USER_CANCELED, and
        // leaves nothing owned or stored.
        events.assertValue { it is BillingErrorEvent && it.responseCode == BillingClient.BillingResponseCode.USER_CANCELED }
        assertTrue(owned().isEmpty())
        assertTrue(stored().isEmpty())
    }

    @Test
    fun `a restored purchase that verifies is stored, acknowledged, then consumed`() {
        val billing = manager()
        own(Purchase(json("token-1"), sign(json("token-1"))))
        // restorePurchases picks up the owned purchase; after idle it is saved under its token and
        // acknowledged with BillingClient.
        billing.restorePurchases()
        idle()
        assertEquals(listOf("token-1"), stored().map { it.purchaseToken })
        assertTrue(owned().single().isAcknowledged)

        // Consuming by product id completes and removes the purchase from both BillingClient and
        // the store.
        val consumed = billing.consumePurchase("lifetime_plan").test()
        idle()
        consumed.assertComplete()
        assertTrue(owned().isEmpty())
        assertTrue(stored().isEmpty())
    }

    @Test
    fun `purchases that fail verification are neither stored nor acknowledged`() {
        // signed over other data
        own(Purchase(json("token-2"), sign(json("token-3"))))
        // The JSON names token-2 but the signature covers token-3's JSON, so verification fails.
        manager()
        // genuine, but checked with the app's placeholder key
        own(Purchase(json("token-1"), sign(json("token-1"))))
        // Both purchases are owned by now, and neither passes with this key.
        manager("YOUR_PLAY_LICENSE_KEY")
        assertTrue(stored().isEmpty())
        // Both stay owned, so a rejected purchase is not consumed or removed.
        assertEquals(2, owned().size)
        assertFalse(owned().any { it.isAcknowledged })
    }

    @Test
    fun `stored purchases are read back after a restart`() {
        val purchase = Purchase(json("token-1"), sign(json("token-1")))
        PurchaseStore(app).savePurchases(listOf(purchase))
        // A separate PurchaseStore instance reads the list the first one saved, as after a
        // restart.
        val restored = PurchaseStore(app).loadPurchases().blockingFirst().single()
        assertEquals(purchase.originalJson, restored.originalJson)
        assertEquals(purchase.signature, restored.signature)
    }
}
