/*
 * Checks how BillingRepository turns purchases held by the test BillingClient into the plan,
 * expiry and owned skus kept in AppPreferences. Each test clears BillingManager's static instance,
 * records purchases with own, then builds a repository and idles the main looper so its queries
 * and callbacks finish before the preferences are read.
 */
package io.meltelor.spectr.billing

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import io.meltelor.spectr.DataTestApp
import io.meltelor.spectr.prefs.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit.DAYS

@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApp::class)
class BillingRepositoryTest {
    private val app: DataTestApp = ApplicationProvider.getApplicationContext()
    private val prefs = AppPreferences(app)
    /**
     * Taken once, so the purchase times built by own and the expected expiries rest on the same
     * instant.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun freshBillingManager() {
        // Robolectric keeps statics from test to test: billing starts again on this test's application
        BillingManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The purchase JSON puts purchaseTime boughtDaysAgo days before now and uses "token-" plus the
     * sku as the token, which the lifetime test later consumes.
     */
    private fun own(sku: String, type: String, boughtDaysAgo: Long) = BillingClient.addPurchase(app, type, Purchase(
        """{"orderId":"GPA.$sku","productId":"$sku","purchaseTime":${now - DAYS.toMillis(boughtDaysAgo)},""" +
            """"purchaseToken":"token-$sku","purchaseState":0,"autoRenewing":true}""", "signature"))

    private fun synced() = BillingRepository(app).also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun unpaidUserStaysFree() {
        val plans = prefs.observePlan().test()
        synced()
        assertEquals("free", prefs.plan)
        assertEquals(0L, prefs.expiry)
        assertEquals(emptySet<String>(), prefs.ownedSkus)
        plans.assertValue("free")
    }

    @Test
    fun monthlySubscriptionRunsToTheEndOfItsCurrentPeriod() {
        own("monthly_plan", "subs", boughtDaysAgo = 45)
        synced()
        assertEquals("monthly", prefs.plan)
        // Bought 45 days ago, the expected end is 60 days after the purchase, which is 15 days
        // from now.
        assertEquals(now - DAYS.toMillis(45) + DAYS.toMillis(60), prefs.expiry)
    }

    @Test
    fun annualSubscriptionRunsToTheEndOfItsCurrentPeriod() {
        own("annual_discount_plan", "subs", boughtDaysAgo = 400)
        synced()
        assertEquals("annual", prefs.plan)
        // Bought 400 days ago, the purchase is in its second 364-day period, so the end is 728
        // days after the purchase, 328 days from now.
        assertEquals(now - DAYS.toMillis(400) + DAYS.toMillis(2 * 364), prefs.expiry)
    }

    @Test
    fun lifetimeNeverExpiresAndAConsumedSkuIsNoLongerOwned() {
        val plans = prefs.observePlan().test()
        own("lifetime_plan", "inapp", boughtDaysAgo = 3)
        // purchaseUpdates is subscribed before the looper runs, so the sku emitted during the sync
        // is caught.
        val owned = BillingRepository(app).purchaseUpdates().test()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Long.MAX_VALUE, prefs.expiry)
        assertEquals(setOf("lifetime_plan"), prefs.ownedSkus)
        owned.assertValue("lifetime_plan")
        // The plan stream gives free first and lifetime once the purchase is synced.
        plans.assertValues("free", "lifetime")

        // Consuming by token through a separate client removes the purchase; a fresh sync must
        // then empty the owned skus and set the plan back to free.
        BillingClient.newBuilder(app).setListener { _, _ -> }.build().consumeAsync(
            ConsumeParams.newBuilder().setPurchaseToken("token-lifetime_plan").build()) { _, _ -> }
        synced()
        assertEquals(emptySet<String>(), prefs.ownedSkus)
        assertEquals("free", prefs.plan)
    }
}
