/*
 * Drives the bundle screen from the app's launch under Robolectric, against the class's shared API
 * server. storeBundle opens a named bundle from the store list; the tests then work its preset
 * pager, the get-preset download and share, the get-bundle purchase and the dialogs these raise.
 * Purchases are placed in the billing fixture before the click that reads them, and dialogs and
 * screens are found by fragment tag. Activity turns go through recreate, so retained fragments and
 * dialogs can be checked on the new instance. One test shuts the server down and starts a new one
 * for the tests that follow.
 */
package io.meltelor.spectr.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import io.meltelor.media.MediaFixtures
import io.meltelor.spectr.R
import io.meltelor.spectr.adapter.BundleAdapter
import io.meltelor.spectr.prefs.AppPreferences
import io.meltelor.spectr.server.ApiServer
import io.meltelor.spectr.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The bundle screen from the app's start: the preset pager, getting a preset, buying the bundle. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BundleScreenTest {

    companion object {
        @JvmField
        @ClassRule
        val api = ServerRule()
    }

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun MainActivity.presets() = findViewById<RecyclerView>(R.id.rvPresets)

    /**
     * findViewHolderForAdapterPosition returns null until the item is laid out, so the wait comes
     * first and the second lookup can use !!.
     */
    private fun MainActivity.card(position: Int): View {
        waitUntil("card $position") { presets().findViewHolderForAdapterPosition(position) != null }
        return presets().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Looks up any fragment by tag, so it also finds SubscriptionsFragment, which the tests check
     * by isResumed rather than by its view.
     */
    private fun MainActivity.dialog(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)

    private fun MainActivity.awaitDialog(tag: String): View {
        waitUntil(tag) { dialog(tag)?.view != null }
        return dialog(tag)!!.requireView()
    }

    /** Launches the app and opens the store's bundle of that name. */
    private fun storeBundle(name: String): MainActivity {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        val list = activity.findViewById<RecyclerView>(R.id.rvPacks)
        val adapter = list.adapter as BundleAdapter
        // At least the first page of 20 bundles must be loaded, because the search below covers
        // only loaded items and first() throws when no loaded bundle has that name.
        waitUntil("the bundles") { adapter.itemCount >= 20 && list.childCount > 0 }
        val position = (0 until adapter.itemCount).first { adapter.getBundle(it)?.name == name }
        // The item may lie below the visible area. Scrolling and idling let the list bind it
        // before its holder is taken.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        activity.awaitScreen("BundleFragment")
        return activity
    }

    private fun touch(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now, at point (10, 10) inside the card, with no meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
    }

    @Test
    fun `the pager shows n of N, the tap hint on the first card, and the before picture while pressed`() {
        val activity = storeBundle("Bali")
        // Bali has two presets: adapter position 1 is labelled 1/2 and position 2 is 2/2.
        val first = activity.card(1)
        assertEquals("1/2", first.findViewById<TextView>(R.id.tvPosition).text.toString())
        assertEquals("Bali 1", first.findViewById<TextView>(R.id.tvName).text.toString())
        // the hint shows for two seconds from the card's bind
        activity.presets().itemAnimator = null
        activity.presets().adapter!!.notifyItemChanged(1)
        idle(100)
        assertEquals(View.VISIBLE, activity.card(1).findViewById<View>(R.id.tvTapHint).visibility)
        idle(2000)
        assertEquals(View.GONE, activity.card(1).findViewById<View>(R.id.tvTapHint).visibility)

        // Held for 300 ms, the after picture turns INVISIBLE, showing the before picture.
        // ACTION_UP brings it back at once, with no idle in between.
        touch(first, MotionEvent.ACTION_DOWN)
        idle(300)
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.ivAfter).visibility)
        touch(first, MotionEvent.ACTION_UP)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ivAfter).visibility)

        // Two seconds let the smooth scroll end; the second card shows no tap hint.
        activity.presets().smoothScrollToPosition(2)
        idle(2000)
        val second = activity.card(2)
        assertEquals("2/2", second.findViewById<TextView>(R.id.tvPosition).text.toString())
        assertEquals(View.GONE, second.findViewById<View>(R.id.tvTapHint).visibility)
    }

    /** The chooser the app started last: its Lightroom share of the preset's DNG file. */
    private fun MainActivity.sharedPreset(): Intent {
        // nextStartedActivity removes the intent it returns, so each call checks a new start.
        val chooser = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.adobe.lrmobile", send.`package`)
        assertEquals("image/dng", send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        return send
    }

    @Test
    fun `a free preset is downloaded, shared as DNG to Lightroom, then export complete and the review request`() {
        val activity = storeBundle("Bali")
        activity.click(R.id.btnGetPreset)
        waitUntil("the export dialog") { activity.dialog("InfoDialog")?.view != null }
        // The export dialog appears only after the download, so by now the server has logged a
        // /preset request for id 1001.
        assertTrue(api.server.requests.any { it.startsWith("/preset?") && "id=1001" in it })
        @Suppress("DEPRECATION")
        val uri = activity.sharedPreset().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("io.meltelor.spectr.provider", uri.authority)
        // Reading a non-empty stream through the content resolver proves the provider serves the
        // shared file.
        assertTrue(app.contentResolver.openInputStream(uri)!!.use { it.readBytes().isNotEmpty() })
        val dialog = activity.awaitDialog("InfoDialog")
        assertEquals(app.getString(R.string.export_complete), dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.findViewById<View>(R.id.btnPositive).performClick()
        idle(500)
        assertNull(activity.dialog("InfoDialog"))
        // a later export of the same screen shows no second dialog
        activity.click(R.id.btnGetPreset)
        // peekNextStartedActivity waits without consuming the intent, leaving the chooser for
        // sharedPreset to take and check.
        waitUntil("the second download") { shadowOf(activity).peekNextStartedActivity() != null }
        activity.sharedPreset()
        idle(500)
        assertNull(activity.dialog("InfoDialog"))
    }

    @Test
    fun `a download cut off by the network is taken by the screen, and no error goes unhandled`() {
        val activity = storeBundle("Bali")
        // With the server shut down the download fails. The test waits for the SPECTR error log,
        // then requires that no unhandled throwable has an IOException cause.
        api.server.shutdown()
        try {
            activity.click(R.id.btnGetPreset)
            waitUntil("the download error") {
                ShadowLog.getLogsForTag("SPECTR").any { it.msg.startsWith("Error on downloading") }
            }
            assertEquals(emptyList<Throwable>(), MediaFixtures.unhandled().filter { it.cause is java.io.IOException })
        } finally {
            // The class rule's server is shared, so a fresh one is assigned back, even when an
            // assertion fails, for the tests that run after this one.
            api.server = ApiServer().start()
        }
    }

    /**
     * The order id and token are built from the SKU; for example, own("bundle_canarias") gives
     * token-bundle_canarias. Each SKU is therefore a distinct purchase.
     */
    private fun own(sku: String) = BillingClient.addPurchase(app, BillingClient.SkuType.INAPP, Purchase(
        """{"orderId":"GPA.$sku","productId":"$sku","purchaseTime":1700000000000,"purchaseToken":"token-$sku","purchaseState":0}""",
        "signature"))

    private fun MainActivity.awaitSubscriptions() =
        waitUntil("the subscriptions") { dialog("SubscriptionsFragment")?.isResumed == true }

    @Test
    fun `a locked preset on the unpaid plan opens the subscriptions, and get bundle ends unpaid`() {
        val activity = storeBundle("Canarias")
        // Without a purchase the button shows the full price. The click then ends the purchase
        // flow with nothing bought, which raises no InfoDialog.
        assertEquals("Get Canarias - $1.99", activity.findViewById<TextView>(R.id.btnGetBundle).text.toString())
        activity.click(R.id.btnGetBundle)
        idle(500)
        assertNull(activity.dialog("InfoDialog"))
        // Clearing the request log first makes the check below see only requests sent after the
        // get-preset click.
        api.server.requests.clear()
        activity.click(R.id.btnGetPreset)
        activity.awaitSubscriptions()
        assertTrue(api.server.requests.none { it.startsWith("/preset?") })
    }

    @Test
    fun `an owned bundle is unlocked, its presets download and get bundle is gone`() {
        own("bundle_canarias")
        val activity = storeBundle("Canarias")
        // An owned bundle hides get bundle and downloads the preset straight away, without the
        // subscriptions.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnGetBundle).visibility)
        activity.click(R.id.btnGetPreset)
        waitUntil("the export dialog") { activity.dialog("InfoDialog")?.view != null }
        activity.sharedPreset()
        assertNull(activity.dialog("SubscriptionsFragment"))
    }

    /** The user owns [sku] without the app having synced it yet (bought on another device). */
    private fun MainActivity.buyBundleOwning(sku: String): View? {
        // The purchase is placed before the click, so the flow finds the SKU already owned. The
        // return is the InfoDialog's view after 500 ms, or null when none showed.
        own(sku)
        click(R.id.btnGetBundle)
        idle(500)
        return dialog("InfoDialog")?.view
    }

    @Test
    fun `a billing error shows the error dialog, whose button leads to contact us`() {
        val activity = storeBundle("Canarias")
        val dialog = activity.buyBundleOwning("bundle_canarias")!!
        assertEquals(app.getString(R.string.error_on_purchase_flow), dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        assertEquals(app.getString(R.string.contact_us), dialog.findViewById<TextView>(R.id.btnPositive).text.toString())
        dialog.findViewById<View>(R.id.btnPositive).performClick()
        activity.awaitDialog("SupportMessageDialog")
    }

    /** The activity turned: the retained bundle screen moves to the new one. */
    private fun MainActivity.turned(): MainActivity {
        // The current screen is the bundle fragment. After recreate it is attached to the new
        // activity, which is why the new instance is read from it and not from this.
        val bundle = screen()!!
        recreate()
        idle()
        return bundle.requireActivity() as MainActivity
    }

    @Test
    fun `the error dialog keeps its texts over a turn, and goes when restored without them after its process ended`() {
        val activity = storeBundle("Canarias")
        activity.buyBundleOwning("bundle_canarias")!!
        val turned = activity.turned()
        val dialog = turned.awaitDialog("InfoDialog")
        assertEquals(app.getString(R.string.error_on_purchase_flow), dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        // Saves the turned activity's state and sets up a new MainActivity from it, as when the
        // system restores after the process ended. The dialog must not come back then.
        val state = android.os.Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(turned, state)
        val restored = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
        idle(500)
        assertNull(restored.dialog("InfoDialog"))
    }

    @Test
    fun `after a turn a download shows one export dialog`() {
        val activity = storeBundle("Bali").turned()
        activity.click(R.id.btnGetPreset)
        activity.awaitDialog("InfoDialog")
        idle(500)
        // Counting by tag catches a second InfoDialog that a turn could add, which awaitDialog
        // alone would not notice.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == "InfoDialog" })
    }

    @Test
    fun `during the offer get bundle shows the offer price and buys the offer SKU`() {
        // Installed one hour (3,600,000 ms) ago with the subscriptions already shown, so the offer
        // is running when the bundle opens.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime =
            System.currentTimeMillis() - 3_600_000
        AppPreferences(app).setSubscriptionShown(true)
        val activity = storeBundle("Canarias")
        assertEquals("Get Canarias - $0.99 \uD83D\uDD25", activity.findViewById<TextView>(R.id.btnGetBundle).text.toString())
        // During the offer the flow buys the offer SKU. Owning only the plain SKU raises no
        // dialog, while owning the offer SKU raises the InfoDialog.
        assertNull(activity.buyBundleOwning("bundle_canarias"))
        assertTrue(activity.buyBundleOwning("bundle_canarias_offer") != null)
    }

    @Test
    fun `a rewarded preset from the recent feed falls back to the app promo on no fill, kept when turned, then downloads`() {
        // The controller is kept so the same activity can be recreated later in the test.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        activity.awaitScreen("StoreFragment")
        activity.click(R.id.btnRecent)
        activity.awaitScreen("RecentNewFragment")
        val feed = activity.findViewById<RecyclerView>(R.id.rvPacks)
        waitUntil("the feed") { feed.childCount > 0 }
        feed.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.awaitScreen("BundleFragment")
        activity.click(R.id.btnGetPreset)
        // Five seconds let the rewarded ad request end with no fill. The app promo then shows
        // instead, and the subscriptions do not.
        idle(5000)
        activity.awaitDialog("AppPromoDialog")
        assertNull(activity.dialog("SubscriptionsFragment"))
        // After recreate, the promo dialog is found again on the new activity with its title.
        // Closing it lets the download go on to the export dialog and the share.
        activity = controller.recreate().get()
        val promo = activity.awaitDialog("AppPromoDialog")
        assertEquals(app.getString(R.string.app_promo_1_title), promo.findViewById<TextView>(R.id.titleView).text.toString())
        promo.findViewById<View>(R.id.closeButton).performClick()
        waitUntil("the export dialog") { activity.dialog("InfoDialog")?.view != null }
        activity.sharedPreset()
        // the ad's timeout is taken by the fallback
        assertEquals(emptyList<Throwable>(), MediaFixtures.unhandled().filter { it.cause is java.util.concurrent.TimeoutException })
    }

    @Test
    fun `help opens the guide`() {
        val activity = storeBundle("Bali")
        activity.click(R.id.btnHelp)
        activity.awaitScreen("HelpFragment")
    }
}
