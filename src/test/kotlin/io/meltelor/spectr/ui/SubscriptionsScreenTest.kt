/*
 * Tests that open the subscriptions dialog from the store and check its plan prices, period
 * choice, purchase and restore, the more-info toggle and the promo slider. `subscriptions` is the
 * shared entry: it launches, opens the drawer unless the store's own subscribe button is used,
 * taps the button, and waits for the resumed dialog and its monthly price. `remoteConfig` sets
 * Firebase Remote Config defaults during a test and records each key's first value.
 * `remoteConfigBack` writes those values back after every test.
 */
package io.meltelor.spectr.ui

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import app.billing.BillingManager
import app.billing.event.BillingErrorEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.meltelor.spectr.AppState
import io.meltelor.spectr.R
import io.meltelor.spectr.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The subscriptions screen from the app's start: prices from the billing stand-in, periods,
 * purchase flow, restore, more info, the promo slider and close.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SubscriptionsScreenTest {

    companion object {
        @JvmField
        @ClassRule
        val api = ServerRule()
    }

    private val app: Application = ApplicationProvider.getApplicationContext<Application>()

    private val config = FirebaseRemoteConfig.getInstance()
    private val originals = HashMap<String, String>()

    /** A remote config value for this test, as the config server would give it. */
    private fun remoteConfig(key: String, value: String) {
        // putIfAbsent keeps only the first value seen for a key, so several calls in one test
        // still restore the value from before the test.
        originals.putIfAbsent(key, config.getString(key))
        config.setDefaultsAsync(mapOf<String, Any>(key to value))
    }

    @After
    fun remoteConfigBack() {
        config.setDefaultsAsync(originals.toMap<String, Any>())
    }

    private fun MainActivity.dialog(tag: String): DialogFragment {
        // The dialog is found by its tag, not in the fragment container, and the wait ends only
        // once it has resumed.
        waitUntil(tag) { (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.isResumed == true }
        return supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    /** The subscriptions as the store's [button] opens them (the drawer's promo picture unless told), with their prices. */
    private fun subscriptions(button: Int = R.id.ivPromo, onStore: () -> Unit = {}): Pair<MainActivity, DialogFragment> {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        // onStore runs before the dialog opens, so remote config set there is in place when the
        // dialog reads it.
        onStore()
        // btnSubscribe sits on the store itself; the other buttons are inside the drawer that
        // btnMenu opens.
        if (button != R.id.btnSubscribe) activity.click(R.id.btnMenu)
        activity.click(button)
        val screen = activity.dialog("SubscriptionsFragment")
        // The prices arrive from billing after the dialog opens; "$4.99" in the month slot marks
        // their arrival.
        waitUntil("the prices") { screen.text(R.id.tvMonthPrice) == "$4.99" }
        return activity to screen
    }

    private fun DialogFragment.view(id: Int): View = requireView().findViewById(id)

    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun DialogFragment.click(id: Int) = view(id).performClick().also { idle() }

    @Test
    fun `the drawer's promo opens the plans with their prices, subscribe's flow ends unpaid, close closes`() {
        val (activity, screen) = subscriptions()
        // The expected saving fits 12 × $4.99 = $59.88 against the year's $29.99, about 49.9%
        // less, with the fraction dropped.
        assertEquals("$29.99", screen.text(R.id.tvDiscountedYearPrice))
        assertEquals("Save 49%", screen.text(R.id.tvYearPrice))
        assertEquals(View.GONE, screen.view(R.id.tvYearDiscountPrice).visibility)
        // Subscribing to the updates before the tap means the flow's single event is recorded
        // rather than missed.
        val events = BillingManager.getInstance().getPurchaseUpdates().test()
        screen.click(R.id.btnSubscribe)
        waitUntil("the flow's end") { events.valueCount() == 1 }
        // The flow ends as canceled by the user, so the plan stays free and the dialog stays open.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, (events.values()[0] as BillingErrorEvent).responseCode)
        assertEquals("free", (app as AppState).plan)
        assertTrue(screen.isResumed)
        screen.click(R.id.btnClose)
        idle(500)
        assertNull(activity.supportFragmentManager.findFragmentByTag("SubscriptionsFragment"))
    }

    /**
     * Reads the dialog's private selectedPeriod by reflection, compared by its string form, to
     * check that the period subscribe buys matches the button shown as selected.
     */
    private fun DialogFragment.period() = javaClass.getDeclaredField("selectedPeriod").apply { isAccessible = true }.get(this).toString()

    @Test
    fun `the period shown selected is the one subscribe buys, the year at first`() {
        val (_, screen) = subscriptions(R.id.btnSubscribe)
        assertTrue(screen.view(R.id.btnYear).isSelected)
        assertEquals("ANNUAL", screen.period())
        screen.click(R.id.btnMonth)
        assertTrue(screen.view(R.id.btnMonth).isSelected)
        assertFalse(screen.view(R.id.btnYear).isSelected)
        assertEquals("MONTHLY", screen.period())
    }

    @Test
    fun `more info opens and closes its text`() {
        val (_, screen) = subscriptions(R.id.btnBundleAction)
        screen.click(R.id.btnMoreInfo)
        assertEquals(View.VISIBLE, screen.view(R.id.tvMoreInfo).visibility)
        assertEquals(app.getString(R.string.less_info), screen.text(R.id.btnMoreInfo))
        // A tap on the text itself closes it as well, not only the button.
        screen.click(R.id.tvMoreInfo)
        assertEquals(View.GONE, screen.view(R.id.tvMoreInfo).visibility)
        assertEquals(app.getString(R.string.more_info), screen.text(R.id.btnMoreInfo))
    }

    @Test
    fun `a paid user's subscriptions open without congratulations, and restore tells it is done`() {
        // Registers an owned in-app purchase of lifetime_plan with the billing client before the
        // app starts, so the app should see a paid user.
        BillingClient.addPurchase(app, BillingClient.SkuType.INAPP, Purchase(
            """{"orderId":"GPA.1","productId":"lifetime_plan","purchaseTime":1700000000000,"purchaseToken":"token-1","purchaseState":0}""",
            "signature"))
        waitUntil("the paid plan") { (app as AppState).plan == "lifetime" }
        val (_, screen) = subscriptions(R.id.btnSubscribe)
        screen.click(R.id.btnRestore)
        // The restore result appears as a platform dialog; ShadowDialog gives the last one shown,
        // and android.R.id.message is its text.
        assertEquals(app.getString(R.string.restore_complete),
            ShadowDialog.getLatestDialog()!!.findViewById<TextView>(android.R.id.message).text.toString())
        idle(1000)
        // After a second the dialog has no InfoDialog child, so a paid user is not congratulated.
        assertNull(screen.childFragmentManager.findFragmentByTag("InfoDialog"))
    }

    @Test
    fun `the slider shows remote config's slides in turn, follows a drag within its bounds and snaps back`() {
        val pics = "${api.server.baseUrl}/pics"
        val (_, screen) = subscriptions {
            // Two before/after slides starting at the first; the pictures are served by the test
            // server under /pics.
            remoteConfig("promo_subscriptions",
                """{"start":0,"swap_delay":2,"res":[{"before":"$pics/b1.png","after":"$pics/a1.png"},{"before":"$pics/b2.png","after":"$pics/a2.png"}]}""")
        }
        waitUntil("the first slide") { screen.requireView().findViewById<ImageView>(R.id.ivAfter).drawable != null }
        // Request paths are logged with a trailing "?". The first slide's two pictures have been
        // fetched and the second slide's have not.
        assertTrue(api.server.requests.containsAll(listOf("/pics/b1.png?", "/pics/a1.png?")))
        assertFalse(api.server.requests.contains("/pics/b2.png?"))
        // Two seconds fits the swap_delay of 2, after which the slider loads the second slide.
        idle(2000)
        waitUntil("the second slide") { api.server.requests.contains("/pics/b2.png?") }

        val slider = screen.view(R.id.sbsPromo)
        val guide = screen.view(R.id.guideline)
        fun percent() = (guide.layoutParams as ConstraintLayout.LayoutParams).guidePercent
        // At w360dp and xhdpi (a density of 2.0), the screen is 720 pixels wide.
        val width = app.resources.displayMetrics.widthPixels.toFloat()
        fun touch(action: Int, x: Float) = slider.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10f, 0))
        // Touch down at 360 px, half the width, where the guideline already sits at 0.5.
        touch(MotionEvent.ACTION_DOWN, width / 2)
        // Dragging to 432 px, 0.6 of 720, moves the guideline to 0.6, following the finger.
        touch(MotionEvent.ACTION_MOVE, width * 0.6f)
        assertEquals(0.6f, percent(), 0.001f)
        // A drag to 1080 px would be 1.5, but the guideline stops at its upper bound of 0.85.
        touch(MotionEvent.ACTION_MOVE, width * 1.5f)
        assertEquals(0.85f, percent(), 0.001f)
        // Releasing the touch snaps the guideline back to the middle.
        touch(MotionEvent.ACTION_UP, width * 1.5f)
        assertEquals(0.5f, percent(), 0.001f)
    }
}
