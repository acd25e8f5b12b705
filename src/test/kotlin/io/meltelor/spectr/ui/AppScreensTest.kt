/*
 * Runs MainActivity from its launch under Robolectric, against the API server that the class rule
 * starts once for all its tests, and checks which screens show and in what order. The simple class
 * name of every resumed fragment is appended to `shown` through the lifecycle manager's fragment
 * events, so a test can assert the exact screen sequence. Tests wait with waitUntil and
 * awaitScreen for screens and data, and use idle for animations and timers. One test switches the
 * onboarding remote-config flag on, and it is switched back off after each test.
 */
package io.meltelor.spectr.ui

import android.app.Application
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syvania.core.lifecycle.LifecycleManager
import io.meltelor.spectr.AppState
import io.meltelor.spectr.R
import io.meltelor.spectr.prefs.AppPreferences
import io.meltelor.spectr.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit.HOURS

/** The app from its start: splash, onboarding, store, bundle, tabs, drawer and the banner. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppScreensTest {

    companion object {
        @JvmField
        @ClassRule
        val api = ServerRule()
    }

    private val app: Application = ApplicationProvider.getApplicationContext<Application>()

    /** The screens in the order they were resumed. */
    private val shown = ArrayList<String>().also { list ->
        LifecycleManager.getInstance().fragmentEvents.filter { it.state == 106 }
            .subscribe { list += it.fragment.javaClass.simpleName }
    }

    private fun MainActivity.view(id: Int): View = findViewById(id)

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.rvPacks)

    /**
     * Only one test sets the onboarding flag to 1. Resetting it to 0 after each test keeps the
     * other tests on the splash-to-store path.
     */
    @After
    fun onboardingOff() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("app_onboarding_enabled" to 0))
    }

    @Test
    fun `the splash hands over to the store while the onboarding flag is off`() {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        // Exactly two names are expected, so any extra fragment resumed between the splash and the
        // store fails the test.
        assertEquals(listOf("SplashFragment", "StoreFragment"), shown)
        assertEquals(View.VISIBLE, activity.view(R.id.bottomBarControls).visibility)
        assertTrue(activity.view(R.id.btnStore).isSelected)
    }

    @Test
    fun `onboarding pages through three pages, and its close leads through subscriptions to the store`() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("app_onboarding_enabled" to 1))
        val activity = launch()
        activity.awaitScreen("OnBoardingFragment")
        assertEquals(View.GONE, activity.view(R.id.bottomBarControls).visibility)
        // The first page is already showing, so two Next taps reach page 2 and page 3. The 500 ms
        // idle lets each page change finish before its title is read.
        for (page in listOf(R.string.boarding_header_2, R.string.boarding_header_3)) {
            activity.click(R.id.btnNext)
            idle(500)
            assertEquals(app.getString(page), activity.text(R.id.tvTitle))
        }
        activity.click(R.id.btnClose)
        // requireView throws before the fragment has a view, so the test waits for the fragment to
        // be resumed before clicking its close button.
        waitUntil("the subscriptions") { activity.supportFragmentManager.findFragmentByTag("SubscriptionsFragment")?.isResumed == true }
        activity.supportFragmentManager.findFragmentByTag("SubscriptionsFragment")!!.requireView()
            .findViewById<View>(R.id.btnClose).performClick()
        activity.awaitScreen("StoreFragment")
        assertEquals(listOf("SplashFragment", "OnBoardingFragment", "SubscriptionsFragment", "StoreFragment"), shown)
    }

    @Test
    fun `the store lists the server's bundles with their covers and loads the next page at the end`() {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        val list = activity.list()
        // The first page holds 20 bundles, and a bound child is also needed before its cover can
        // be checked.
        waitUntil("the first page") { list.adapter!!.itemCount == 20 && list.childCount > 0 }
        waitUntil("a cover") { list.getChildAt(0).findViewById<ImageView>(R.id.ivCover).drawable != null }
        // free bundles first
        assertEquals("Bali", (list.adapter as io.meltelor.spectr.adapter.BundleAdapter).getBundle(0)!!.name)
        // Scrolling to the last loaded item, position 19, asks for the next page. The server then
        // adds 6 bundles, for 26 in all, and its request carries start=20, the count already
        // loaded.
        list.scrollToPosition(19)
        waitUntil("the next page") { list.adapter!!.itemCount == 26 }
        assertTrue(api.server.requests.any { it.startsWith("/bundles?") && "start=20" in it })
    }

    /** Installed [hoursAgo], with the subscriptions already shown, which opens the offer. */
    private fun storeInstalled(hoursAgo: Long): MainActivity {
        // Moves the install time back by hoursAgo; for example, 1 hour is 3,600,000 ms before now.
        // This places the start inside or outside the offer's window.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime =
            System.currentTimeMillis() - HOURS.toMillis(hoursAgo)
        AppPreferences(app).setSubscriptionShown(true)
        return launch().also { it.awaitScreen("StoreFragment") }
    }

    @Test
    fun `the limited-time offer and its countdown show in the first three hours after install`() {
        val activity = storeInstalled(hoursAgo = 1)
        assertEquals(View.VISIBLE, activity.view(R.id.ltoBanner).visibility)
        val timer = activity.findViewById<TextView>(R.id.tvOfferTimer)
        // Installed one hour ago, so about two hours are left: 2:00:00 if no whole second has
        // passed, otherwise 1:59 and a seconds count. The timer's text is passed as the failure
        // message.
        assertTrue(timer.text.toString(), timer.text.matches(Regex("Ends in (1:59:[0-5]\\d|2:00:00)")))
        // Clearing the text and idling one second proves the countdown writes it again, not just
        // once.
        timer.text = ""
        idle(1000)
        assertTrue(timer.text.startsWith("Ends in "))
    }

    @Test
    fun `the limited-time offer is gone three hours after install`() {
        // Four hours is past the three-hour window, so the banner is hidden.
        val activity = storeInstalled(hoursAgo = 4)
        assertEquals(View.GONE, activity.view(R.id.ltoBanner).visibility)
    }

    @Test
    fun `a bundle of the store opens with its name and the banner`() {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        val list = activity.list()
        // The first child is the Bali bundle checked in the store test, so clicking it opens the
        // bundle named in the assertion below.
        waitUntil("the bundles") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        activity.awaitScreen("BundleFragment")
        assertEquals("Bali", activity.text(R.id.bundleName))
        assertEquals(View.GONE, activity.view(R.id.bottomBarControls).visibility)
        assertEquals(View.VISIBLE, activity.view(R.id.ad).visibility)
    }

    @Test
    fun `the bottom tabs switch screens and the drawer opens settings and help, Back returning`() {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        activity.click(R.id.btnEditor)
        activity.awaitScreen("EditorHomeFragment")
        assertTrue(activity.view(R.id.btnEditor).isSelected)
        activity.click(R.id.btnRecent)
        // The recent tab's screen is matched only by its class-name prefix, so any fragment whose
        // name starts with Recent passes.
        waitUntil("the recent feed") { activity.screen()?.javaClass?.simpleName?.startsWith("Recent") == true }
        assertTrue(activity.view(R.id.btnRecent).isSelected)
        activity.click(R.id.btnStore)
        activity.awaitScreen("StoreFragment")
        activity.click(R.id.btnMenu)
        val drawer = activity.findViewById<DrawerLayout>(R.id.dlMain)
        // The drawer opens from the END edge. Idling 500 ms lets its animation settle before
        // isDrawerOpen is read, and the same wait follows the Settings click for its closing.
        idle(500)
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))
        activity.click(R.id.btnSettings)
        activity.awaitScreen("SettingsFragment")
        idle(500)
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
        activity.onBackPressed()
        activity.awaitScreen("StoreFragment")
        activity.click(R.id.btnMenu)
        activity.click(R.id.btnNeedHelp)
        activity.awaitScreen("HelpFragment")
        assertEquals(app.getString(R.string.how_to_use), activity.text(R.id.tvTitle))
    }

    @Test
    fun `an unpaid user's banner shows on the store and hides on help`() {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        assertEquals(View.VISIBLE, activity.view(R.id.ad).visibility)
        activity.click(R.id.btnMenu)
        activity.click(R.id.btnNeedHelp)
        activity.awaitScreen("HelpFragment")
        assertEquals(View.GONE, activity.view(R.id.ad).visibility)
    }

    @Test
    fun `a paid user's banner never shows`() {
        // Adds an in-app purchase of lifetime_plan to the billing fixture. The test waits for
        // AppState to report premium before launching, so the first screens already see the paid
        // state.
        BillingClient.addPurchase(app, BillingClient.SkuType.INAPP, Purchase(
            """{"orderId":"GPA.1","productId":"lifetime_plan","purchaseTime":1700000000000,"purchaseToken":"token-1","purchaseState":0}""",
            "signature"))
        waitUntil("the paid plan") { (app as AppState).isPremium }
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        val list = activity.list()
        waitUntil("the bundles") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        activity.awaitScreen("BundleFragment")
        assertEquals(View.GONE, activity.view(R.id.ad).visibility)
        assertEquals(View.GONE, activity.view(R.id.btnBundleAction).visibility)
    }
}
