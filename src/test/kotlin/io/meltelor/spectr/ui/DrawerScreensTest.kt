/*
 * Opens help, settings, contact us and the drawer's document links from the store under
 * Robolectric, against the class's shared API server. drawerItem opens the drawer, waits for it
 * and clicks an item. started() takes the next activity the app launched, so a null result means
 * nothing was started since the last take. Help is driven through its WebView's client and key
 * listener, and settings through purchases added to the billing fixture and through the consent
 * state. Dialogs are found by tag once resumed.
 */
package io.meltelor.spectr.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import io.meltelor.spectr.AppState
import io.meltelor.spectr.R
import io.meltelor.spectr.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Help, settings, contact us and the drawer's links, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DrawerScreensTest {

    companion object {
        @JvmField
        @ClassRule
        val api = ServerRule()

        /**
         * The English guide asset the help screen loads; the links and history entries below are
         * built on it.
         */
        const val GUIDE = "file:///android_asset/guide/en/how_to_use.html"
    }

    private val app: Application = ApplicationProvider.getApplicationContext<Application>()

    /** The store, then the drawer's item [id]. */
    private fun drawerItem(id: Int): MainActivity {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        activity.click(R.id.btnMenu)
        // 500 ms lets the drawer finish opening before its item is clicked.
        idle(500)
        activity.click(id)
        return activity
    }

    private fun MainActivity.drawerOpen() = findViewById<DrawerLayout>(R.id.dlMain).isDrawerOpen(GravityCompat.END)

    private fun MainActivity.awaitDialog(tag: String): DialogFragment {
        // The cast is nullable, so the wait keeps polling while no fragment has the tag.
        waitUntil(tag) { (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.isResumed == true }
        return supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    /**
     * Idles after the click, so work the click posts has run before the next assertion.
     */
    private fun DialogFragment.click(id: Int) = requireView().findViewById<View>(id).performClick().also { idle() }

    /**
     * Takes and removes the next started intent. It returns null when the app started nothing
     * since the last call.
     */
    private fun MainActivity.started(): Intent? = shadowOf(this).nextStartedActivity

    /**
     * purchaseTime is the current time, and autoRenewing comes from renewing, which the plan tests
     * set to true for a running subscription.
     */
    private fun purchase(type: String, sku: String, renewing: Boolean = false) = BillingClient.addPurchase(app, type, Purchase(
        """{"orderId":"GPA.$sku","productId":"$sku","purchaseTime":${System.currentTimeMillis()},"purchaseToken":"token-$sku","purchaseState":0,"autoRenewing":$renewing}""",
        "signature"))

    // Help

    private fun help(): Pair<MainActivity, WebView> {
        val activity = drawerItem(R.id.btnNeedHelp)
        activity.awaitScreen("HelpFragment")
        return activity to activity.findViewById(R.id.webView)
    }

    /** The page's link as the WebView hands it to its client; true when the client handled it. */
    private fun WebView.follow(url: String): Boolean = shadowOf(this).webViewClient.shouldOverrideUrlLoading(this,
        object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

    /**
     * Returns the first href in the English guide whose value starts with scheme and a colon,
     * without the quotes. The !! fails the test when the guide has no such link.
     */
    private fun guideLink(scheme: String) = Regex("href=\"($scheme:[^\"]+)\"")
        .find(app.assets.open("guide/en/how_to_use.html").reader().readText())!!.groupValues[1]

    @Test
    fun `help shows the guide, its mail link mails the typed message with the logs, its Instagram link opens in the app`() {
        val (activity, web) = help()
        assertEquals(GUIDE, shadowOf(web).lastLoadedUrl)
        // The intent: link is handled by the client and starts a view of the web address, aimed at
        // the app package named in the assertion.
        assertTrue(web.follow(guideLink("intent")))
        val view = activity.started()!!
        assertEquals("http://www.instagram.com/", view.dataString)
        assertEquals("com.instagram.android", view.`package`)

        // The mailto: link opens the support message dialog instead of starting a mail app. Its
        // positive button then sends the typed text with the logs attached.
        assertTrue(web.follow(guideLink("mailto")))
        val dialog = activity.awaitDialog("SupportMessageDialog")
        dialog.requireView().findViewById<EditText>(R.id.tvMessage).setText("It crashed")
        dialog.click(R.id.btnPositive)
        // peek waits for the mail without consuming it. started() then takes the intent, and the
        // mail is unwrapped from its EXTRA_INTENT.
        waitUntil("the mail") { shadowOf(activity).peekNextStartedActivity() != null }
        val mail = activity.started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("It crashed\n\n"))
        assertNotNull(mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        idle()
        // After sending, the progress overlay must be hidden again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewProgress).visibility)
    }

    @Test
    fun `Back on the bundle screen's help walks the page history first, then returns to the bundle`() {
        val activity = launch()
        activity.awaitScreen("StoreFragment")
        val list = activity.findViewById<RecyclerView>(R.id.rvPacks)
        waitUntil("the bundles") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        activity.awaitScreen("BundleFragment")
        activity.click(R.id.btnHelp)
        activity.awaitScreen("HelpFragment")
        val web = activity.findViewById<WebView>(R.id.webView)
        // a plain link is left to the WebView, which loads it after the guide
        assertFalse(web.follow("$GUIDE#more"))
        // The history now holds the guide and then its anchor, as after following the plain link
        // above.
        shadowOf(web).pushEntryToHistory(GUIDE)
        shadowOf(web).pushEntryToHistory("$GUIDE#more")
        // Back goes first to the page the user reads (the system's WebView hands its keys to the
        // view's key listener; Robolectric's has no engine to do so), then, when not taken, to the activity
        val info = View::class.java.getDeclaredMethod("getListenerInfo").apply { isAccessible = true }.invoke(web)
        val keys = info.javaClass.getDeclaredField("mOnKeyListener").apply { isAccessible = true }.get(info) as View.OnKeyListener
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first Back is taken and goes back to the guide, leaving HelpFragment in place. The
        // second finds no history and is not taken, so the activity's Back returns to the bundle.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back))
        assertEquals(GUIDE, web.originalUrl)
        assertEquals("HelpFragment", activity.screen()!!.javaClass.simpleName)
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back))
        activity.onBackPressed()
        activity.awaitScreen("BundleFragment")
    }

    @Test
    @Config(qualifiers = "ru-w360dp-h640dp-xhdpi")
    fun `a Russian phone gets the Russian guide`() {
        // The ru qualifier selects the guide/ru copy of the same asset path.
        assertEquals("file:///android_asset/guide/ru/how_to_use.html", shadowOf(help().second).lastLoadedUrl)
    }

    @Test
    fun `a cancelled support message mails nothing`() {
        val (activity, web) = help()
        web.follow(guideLink("mailto"))
        val dialog = activity.awaitDialog("SupportMessageDialog")
        // The send button stays disabled while the message is empty and turns on after one
        // character. Cancelling then starts nothing and removes the dialog.
        assertFalse(dialog.requireView().findViewById<View>(R.id.btnPositive).isEnabled)
        dialog.requireView().findViewById<EditText>(R.id.tvMessage).setText("x")
        assertTrue(dialog.requireView().findViewById<View>(R.id.btnPositive).isEnabled)
        dialog.click(R.id.btnNegative)
        idle(500)
        assertNull(activity.started())
        assertNull(activity.supportFragmentManager.findFragmentByTag("SupportMessageDialog"))
    }

    // Settings

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the message text of the latest dialog Robolectric saw, such as the restore alert.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog()!!.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun `settings show an annual subscription, whose cancel leads to the store's subscriptions page`() {
        // Adds an auto-renewing annual_plan subscription. Waiting for AppState's plan to become
        // annual keeps settings from opening before billing has synced it.
        purchase(BillingClient.SkuType.SUBS, "annual_plan", renewing = true)
        waitUntil("the annual plan") { (app as AppState).plan == "annual" }
        val activity = drawerItem(R.id.btnSettings)
        activity.awaitScreen("SettingsFragment")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvCurrentSubscriptionValue).visibility)
        activity.click(R.id.tvCurrentSubscriptionValue)
        val dialog = activity.awaitDialog("InfoDialog")
        assertEquals(app.getString(R.string.cancel_subscription), dialog.requireView().findViewById<TextView>(R.id.tvTitle).text)
        dialog.click(R.id.btnNegative) // "yes"
        // The view intent opens the store's subscription management page.
        val page = activity.started()!!
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://play.google.com/store/account/subscriptions", page.dataString)
    }

    @Test
    fun `in the cancel dialog, neither "no" nor a tap on its body opens the subscriptions page`() {
        purchase(BillingClient.SkuType.SUBS, "annual_plan", renewing = true)
        waitUntil("the annual plan") { (app as AppState).plan == "annual" }
        val activity = drawerItem(R.id.btnSettings)
        activity.awaitScreen("SettingsFragment")
        activity.click(R.id.tvCurrentSubscriptionValue)
        val dialog = activity.awaitDialog("InfoDialog")
        // A tap on the dialog's body does not dismiss it; only "no" does, and it starts nothing.
        dialog.click(R.id.layoutDialog)
        assertTrue(dialog.isResumed)
        dialog.click(R.id.btnPositive) // "no"
        idle(500)
        assertNull(activity.supportFragmentManager.findFragmentByTag("InfoDialog"))
        assertNull(activity.started())
    }

    @Test
    fun `settings of a free user show no subscription, restore with its message, personal data revoked, the version`() {
        // Consent starts as PERSONALIZED, so the personal data switch has something to revoke back
        // to UNKNOWN.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED)
        val activity = drawerItem(R.id.btnSettings)
        activity.awaitScreen("SettingsFragment")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvCurrentSubscriptionValue).visibility)
        // Shows the version code 14102 after v, with a trailing space.
        assertEquals("v14102 ", activity.text(R.id.tvAppVersion))

        // For this user with no purchases, restore shows the restore_complete message in an alert.
        activity.click(R.id.btnRestorePurchases)
        assertEquals(app.getString(R.string.restore_complete), latestAlert())

        activity.findViewById<CompoundButton>(R.id.rbPersonalData).performClick()
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).consentStatus)
    }

    @Test
    fun `a monthly subscriber's settings show no subscription, as only annual ones are shown`() {
        // A renewing monthly_plan sets the plan to monthly, and settings still hide the
        // subscription row.
        purchase(BillingClient.SkuType.SUBS, "monthly_plan", renewing = true)
        waitUntil("the monthly plan") { (app as AppState).plan == "monthly" }
        val activity = drawerItem(R.id.btnSettings)
        activity.awaitScreen("SettingsFragment")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvCurrentSubscriptionValue).visibility)
    }

    // Contact us and the links

    @Test
    fun `contact us sends its text where the app sends it`() {
        val activity = drawerItem(R.id.btnContactUs)
        val dialog = activity.awaitDialog("SupportMessageDialog")
        // The drawer is already closed once the dialog is resumed.
        assertFalse(activity.drawerOpen())
        dialog.requireView().findViewById<EditText>(R.id.tvMessage).setText("hello")
        dialog.click(R.id.btnPositive)
        // Completion is seen through a SPECTR log entry whose throwable message is "No preset"
        // followed by the typed text. The progress overlay must be gone afterwards.
        waitUntil("the text handled") {
            ShadowLog.getLogsForTag("SPECTR").any { it.throwable?.message == "No preset hello" }
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewProgress).visibility)
    }

    @Test
    fun `privacy and terms open their documents, our apps only closes the drawer`() {
        val activity = drawerItem(R.id.btnPrivacy)
        // Each document link starts a view of its address. The drawer closes after privacy and is
        // reopened for terms.
        assertEquals("https://app-docs.example/files/PrivacyPolicy.pdf", activity.started()!!.dataString)
        idle(500)
        assertFalse(activity.drawerOpen())
        activity.click(R.id.btnMenu)
        activity.click(R.id.btnTerms)
        assertEquals("https://app-docs.example/files/TermsOfUse.pdf", activity.started()!!.dataString)
        activity.click(R.id.btnMenu)
        idle(500)
        // Our apps closes the drawer, starts nothing and leaves the store showing.
        activity.click(R.id.btnOurApps)
        idle(500)
        assertFalse(activity.drawerOpen())
        assertNull(activity.started())
        assertEquals("StoreFragment", activity.screen()!!.javaClass.simpleName)
    }
}
