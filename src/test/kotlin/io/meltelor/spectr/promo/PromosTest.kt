/*
 * Starts MainActivity after the test has put remote config values on the server, then checks which
 * promo dialogs open, in what order and how often. returnLater sends the activity to the
 * background and back. With newSession it backdates the last session end by 11 s, so the return
 * counts as a new session. Dialogs are found by fragment tag and awaited until resumed. After each
 * test the server values are set back to null so the next test starts without them.
 */
package io.meltelor.spectr.promo

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syvania.core.ViewIds
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.promo.update.UpdateDialog
import io.meltelor.spectr.AppState
import io.meltelor.spectr.R
import io.meltelor.spectr.ui.ServerRule
import io.meltelor.spectr.ui.activity.MainActivity
import io.meltelor.spectr.ui.idle
import io.meltelor.spectr.ui.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit.DAYS

/**
 * The promos from the app's start: the update dialog, the discount promo and the periodic
 * subscriptions. The application is created when the test starts the app, after the test has put
 * its values on the remote config server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class PromosTest {

    companion object {
        @JvmField
        @ClassRule
        val api = ServerRule()
    }

    /**
     * A getter, so the lazily created application is reached only where it is used, after the
     * server values are set.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun serverValuesOff() {
        for (key in listOf("app_latest_version", "app_mandatory_version", "promo_discount")) {
            FirebaseRemoteConfig.setServerValue(key, null)
        }
    }

    /**
     * setup takes the activity through create, start and resume; idle then runs the work this
     * posted.
     */
    private fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /**
     * null when no fragment has the tag. The cast throws if the fragment with the tag is not a
     * DialogFragment.
     */
    private fun MainActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun MainActivity.awaitDialog(tag: String): DialogFragment {
        // Resumed, not just added, so its view exists when the test reads it.
        waitUntil(tag) { dialog(tag)?.isResumed == true }
        return dialog(tag)!!
    }

    /** To the background and back; [newSession] as if more than the 10 s grace had passed. */
    private fun ActivityController<MainActivity>.returnLater(newSession: Boolean) {
        pause().stop()
        // 11 000 ms is one second past the 10 s grace, so the coming return counts as a new
        // session.
        if (newSession) LifecycleManager.getInstance().registry.setLastSessionEnd(System.currentTimeMillis() - 11_000)
        restart().resume()
        idle(100)
    }

    private fun View.visibility(id: Int) = findViewById<View>(id).visibility

    /** The discount window as remote config gives it, from [fromDays] to [toDays] days from today. */
    private fun discount(fromDays: Int, toDays: Int): String {
        // Locale.US keeps the digits ASCII in the dd.MM.yyyy text. For example, fromDays = -1 and
        // toDays = 1 give a window from yesterday to tomorrow, which holds today.
        val format = SimpleDateFormat("dd.MM.yyyy", Locale.US)
        fun day(days: Int) = format.format(Date(System.currentTimeMillis() + DAYS.toMillis(days.toLong())))
        return """{"enabled":true,"start_date":"${day(fromDays)}","end_date":"${day(toDays)}","discount_id":"annual_discount_plan","resource":""}"""
    }

    @Test
    fun `a newer version is offered once a session, and later closes the dialog with its result`() {
        FirebaseRemoteConfig.setServerValue("app_latest_version", "1.10.0")
        val controller = start()
        val activity = controller.get()
        val dialog = activity.awaitDialog("UpdateDialog")
        val view = dialog.requireView()
        assertEquals(app.getString(R.string.update_title_optional), view.findViewById<TextView>(ViewIds.title).text.toString())
        for (id in listOf(ViewIds.btnPositive, ViewIds.btnNegative, ViewIds.btnClose)) assertEquals(View.VISIBLE, view.visibility(id))
        // Subscribed before the click so the emission is caught.
        val result = (dialog as UpdateDialog).observable.test()
        view.findViewById<View>(ViewIds.btnNegative).performClick()
        idle()
        result.assertValue(Unit)
        assertNull(activity.dialog("UpdateDialog"))
        // A return within the grace shows no dialog; the return in a new session shows it again.
        controller.returnLater(newSession = false)
        assertNull(activity.dialog("UpdateDialog"))
        controller.returnLater(newSession = true)
        activity.awaitDialog("UpdateDialog")
    }

    @Test
    fun `a plain activity in front passes the pending update on to the app's screen`() {
        FirebaseRemoteConfig.setServerValue("app_latest_version", "1.10.0")
        // A plain activity is set up and paused before MainActivity starts, and stopped
        // afterwards; only then does the update dialog have to appear.
        val plain = Robolectric.buildActivity(Activity::class.java).setup().pause()
        val activity = start().get()
        plain.stop()
        activity.awaitDialog("UpdateDialog")
    }

    @Test
    fun `a mandatory update leaves only the store button, can't be cancelled and comes back every session`() {
        FirebaseRemoteConfig.setServerValue("app_latest_version", "1.5")
        FirebaseRemoteConfig.setServerValue("app_mandatory_version", "1.5")
        val controller = start()
        val activity = controller.get()
        val dialog = activity.awaitDialog("UpdateDialog")
        val view = dialog.requireView()
        assertEquals(app.getString(R.string.update_title_mandatory), view.findViewById<TextView>(ViewIds.title).text.toString())
        // Mandatory: the negative and close buttons are gone, and the dialog cannot be cancelled.
        assertEquals(View.GONE, view.visibility(ViewIds.btnNegative))
        assertEquals(View.GONE, view.visibility(ViewIds.btnClose))
        assertFalse(dialog.isCancelable)
        view.findViewById<View>(ViewIds.btnPositive).performClick()
        idle()
        // The store button starts a VIEW intent for the app's store page and dismisses the dialog.
        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=io.meltelor.spectr"), market.data)
        assertNull(activity.dialog("UpdateDialog"))
        controller.returnLater(newSession = true)
        activity.awaitDialog("UpdateDialog")
    }

    @Test
    fun `the discount promo shows in its window, its close after 2 s, and continue opens subscriptions with the discount`() {
        FirebaseRemoteConfig.setServerValue("promo_discount", discount(fromDays = -1, toDays = 1))
        val activity = start().get()
        val promo = activity.awaitDialog("DiscountPromoFragment")
        // The close button is hidden at first and shown after 2000 ms of looper time.
        assertEquals(View.GONE, promo.requireView().visibility(R.id.btnClose))
        idle(2000)
        assertEquals(View.VISIBLE, promo.requireView().visibility(R.id.btnClose))
        promo.requireView().findViewById<View>(R.id.btnContinue).performClick()
        val subscriptions = activity.awaitDialog("SubscriptionsFragment")
        // Continue opens subscriptions with the DISCOUNT argument set, and the promo is dismissed.
        assertTrue(subscriptions.requireArguments().getBoolean("DISCOUNT"))
        // the discounted annual plan, the regular price beside it
        val offer = subscriptions.requireView().findViewById<TextView>(R.id.tvYearDiscountPrice)
        waitUntil("the discounted price") { offer.visibility == View.VISIBLE }
        assertEquals("$14.99", offer.text.toString())
        assertEquals("$29.99", subscriptions.requireView().findViewById<TextView>(R.id.tvDiscountedYearPrice).text.toString())
        assertNull(activity.dialog("DiscountPromoFragment"))
    }

    @Test
    fun `the update goes first when both promos accept, the discount follows on the next return and once a session`() {
        FirebaseRemoteConfig.setServerValue("app_latest_version", "1.5")
        // The window starts today, so the discount also accepts at the start; the update still
        // goes first.
        FirebaseRemoteConfig.setServerValue("promo_discount", discount(fromDays = 0, toDays = 2))
        val controller = start()
        val activity = controller.get()
        activity.awaitDialog("UpdateDialog").requireView().findViewById<View>(ViewIds.btnClose).performClick()
        idle()
        // The discount does not follow the closed update in the same moment.
        assertNull(activity.dialog("DiscountPromoFragment"))
        controller.returnLater(newSession = false)
        // A return within the grace is enough to show the discount.
        val promo = activity.awaitDialog("DiscountPromoFragment")
        idle(2000)
        promo.requireView().findViewById<View>(R.id.btnClose).performClick()
        idle()
        assertNull(activity.dialog("DiscountPromoFragment"))
        // After it is closed, a further return in the same session shows neither the discount nor
        // subscriptions.
        controller.returnLater(newSession = false)
        assertNull(activity.dialog("DiscountPromoFragment"))
        assertNull(activity.dialog("SubscriptionsFragment"))
    }

    @Test
    fun `no discount promo before its window`() {
        // A window from tomorrow to three days on does not contain today.
        FirebaseRemoteConfig.setServerValue("promo_discount", discount(fromDays = 1, toDays = 3))
        assertNull(start().get().dialog("DiscountPromoFragment"))
    }

    @Test
    fun `no discount promo for a paid user`() {
        FirebaseRemoteConfig.setServerValue("promo_discount", discount(fromDays = -1, toDays = 1))
        // The purchase is recorded before the start, so the app is already paid when it decides on
        // promos.
        BillingClient.addPurchase(app, BillingClient.SkuType.INAPP, Purchase(
            """{"orderId":"GPA.1","productId":"lifetime_plan","purchaseTime":1700000000000,"purchaseToken":"token-1","purchaseState":0}""",
            "signature"))
        waitUntil("the paid plan") { (app as AppState).isPremium }
        assertNull(start().get().dialog("DiscountPromoFragment"))
    }

    @Test
    fun `every third session opens subscriptions once, while the activity lives`() {
        // Counting the start as session 1, the first new-session return makes session 2 with no
        // dialog, and the second makes session 3, which opens subscriptions.
        val controller = start()
        val activity = controller.get()
        controller.returnLater(newSession = true)
        assertNull(activity.dialog("SubscriptionsFragment"))
        controller.returnLater(newSession = true)
        activity.awaitDialog("SubscriptionsFragment").requireView().findViewById<View>(R.id.btnClose).performClick()
        idle()
        // Closed, it stays closed for a return within the same session.
        controller.returnLater(newSession = false)
        assertNull(activity.dialog("SubscriptionsFragment"))
        // Sessions 4, 5 and 6; the sixth is the next multiple of three and opens the dialog again.
        repeat(3) { controller.returnLater(newSession = true) }
        activity.awaitDialog("SubscriptionsFragment")
        // turned, the new activity keeps the dialog it restores and opens no second one
        controller.recreate()
        idle(500)
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it.tag == "SubscriptionsFragment" })
    }
}
