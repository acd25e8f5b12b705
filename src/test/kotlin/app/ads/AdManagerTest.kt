/*
 * Robolectric tests of the ad layer. They cover the banner, interstitial and rewarded switches,
 * the interstitial frequency cap, the banner view's swap timing and impressions, and the native
 * manager's unit-id and icon handling. Each test starts from freshly reset process-wide managers
 * and an AdManager initialised with test unit ids. Most results are observed by counting log lines
 * with logged, and time is advanced by idling the main looper. The assertions therefore depend on
 * the exact log text the ad code writes.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.ads.manager.NativeAdManager
import app.ads.prefs.AdsPreferences
import app.idle
import app.lib.ads.AdViewIds
import app.logged
import app.startOn
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.syvania.ads.view.BannerView
import com.syvania.ads.view.NativeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdManagerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // startOn clears the static manager instances, so initialize does not find instances left
        // by an earlier test.
        startOn(app)
        // the ids as SpectrApplication gives them
        AdManager.initialize(app, AdConfig()
                .setConsentPublisherId("pub-test")
                .setBannerUnitId("unit/banner")
                .setInterstitialUnitId("unit/interstitial")
                .setRewardedUnitId("unit/rewarded")
                .setNativeUnitId("unit/native"))
    }

    @Test
    fun `each format requests ads from its unit only while it is switched on`() {
        val ads = AdManager.getInstance()
        // Running the pending looper tasks first lets any request queued during initialize happen.
        // The zero counts then show that nothing loads while the formats are off.
        idle()
        assertFalse(ads.isBannerEnabled)
        assertEquals(0, logged("Logging event: ad_banner_load_failed"))
        assertEquals(0, logged("Logging event: ad_interstitial_load_failed"))

        ads.setBannerEnabled(true)
        ads.setInterstitialEnabled(true)
        ads.setRewardedEnabled(true)
        idle()
        assertTrue(ads.isBannerEnabled)
        // the ad server stand-in has no fill: the banner, the interstitial and the rewarded ad
        // (which reports under the interstitial's event) each asked once
        assertEquals(1, logged("Logging event: ad_banner_load_failed"))
        // Log counts are cumulative within a test, so each assertion states the running total.
        assertEquals(2, logged("Logging event: ad_interstitial_load_failed"))
        assertFalse(ads.isInterstitialLoaded)
        assertFalse(ads.isRewardedLoaded)

        ads.setBannerEnabled(false)
        ads.setInterstitialEnabled(false)
        ads.setRewardedEnabled(false)
        assertFalse(ads.isBannerEnabled)
        // With rewarded off, the state stream emits 203 at once. The test pins that raw value, so
        // changing the state constants breaks this test.
        ads.getRewardedStateObservable().test().assertValue(203)
        // test() subscribes synchronously, so assertComplete shows the completable finishes
        // immediately while interstitials are off.
        ads.getInterstitialCompletable(60).test().assertComplete()
    }

    @Test
    fun `an interstitial is tried at most once per frequency cap of at least a minute`() {
        val ads = AdManager.getInstance()
        ads.setInterstitialEnabled(true)
        // A cap of 30 is raised to 60, as the log text shows. A close 45 seconds ago falls inside
        // 60 and is refused, while 61 seconds falls outside.
        ads.setInterstitialFrequencyCap(30)
        idle()

        // This writes the same preference key that AdsPreferences uses, so the last-close time is
        // set without showing an ad.
        lastInterstitialClosed(secondsAgo = 45)
        ads.showInterstitial()
        idle()
        assertEquals(1, logged("Frequency cap limit 60"))

        lastInterstitialClosed(secondsAgo = 61)
        ads.showInterstitial()
        idle()
        // Still one: the second attempt passed the cap check, so it logged no cap message and went
        // on to the show attempt.
        assertEquals(1, logged("Frequency cap limit 60"))
        // past the cap the interstitial is shown if loaded: with no fill there is none
        assertEquals(1, logged("Logging event: ad_interstitial_show_failed, params: Bundle[{reason=not_cached}]"))
    }

    @Test
    fun `the banner view swaps its two units every refresh period`() {
        AdManager.getInstance().setBannerEnabled(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = BannerView(activity)
        activity.setContentView(banner)
        // One second covers the first swap at 300 ms, which leaves one skipped swap and both unit
        // views attached.
        idle(Duration.ofSeconds(1))
        assertEquals(2, banner.childCount)
        // a first swap 300 ms after it shows, then one per refresh period (15 s by default)
        assertEquals(1, logged("[BANNER] Swap skipped"))
        // At 14 s the next swap, due at about 15.3 s, has not run. Two more seconds pass it, so
        // the count becomes two.
        idle(Duration.ofSeconds(13))
        assertEquals(1, logged("[BANNER] Swap skipped"))
        idle(Duration.ofSeconds(2))
        assertEquals(2, logged("[BANNER] Swap skipped"))
    }

    @Test
    fun `a banner hidden and shown again tells its unit of each impression once`() {
        AdManager.getInstance().setBannerEnabled(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = BannerView(activity)
        activity.setContentView(banner)
        idle(Duration.ofSeconds(1))
        // Hide and show each get a second of looper time, so the work they cause runs before the
        // swap.
        banner.hideView()
        idle(Duration.ofSeconds(1))
        banner.show()
        idle(Duration.ofSeconds(1))
        // the swap slides in unit 2, whose first layout is its impression
        banner.showNextBanner()
        idle(Duration.ofSeconds(1))
        // Exactly one entry for unit 2. Later layouts of the same unit during the slide must not
        // report another impression.
        assertEquals(1, logged("[BANNER] #2: Shown"))
    }

    @Test
    fun `the native manager waits for its unit id and gives the view each ad with its icon`() {
        idle()
        // The count is taken first because earlier native failures may already be in the log. The
        // check below looks only at the increase.
        val failed = logged("[NATIVE] State update: LOAD_FAILED")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = NativeView(activity)
        val natives = NativeAdManager(app, true, AdsPreferences(app))
        natives.attachNativeView(view)
        // The view is attached before the unit id is set. A single new LOAD_FAILED shows that the
        // load starts only once an id is given.
        natives.setAdUnitId("unit/native")
        idle()
        assertEquals(failed + 1, logged("[NATIVE] State update: LOAD_FAILED"))

        // An ad without an icon is shown in the same view before one with an icon. The icon view
        // must still end up visible.
        natives.cacheAd(nativeAd(icon = null))
        natives.attachNativeView(view)
        natives.cacheAd(nativeAd(icon = ColorDrawable()))
        natives.attachNativeView(view)
        assertEquals(View.VISIBLE, view.findViewById<View>(AdViewIds.icon).visibility)
    }

    private fun nativeAd(icon: Drawable?) = object : UnifiedNativeAd() {
        override fun getHeadline() = "Headline"
        // A null drawable gives an ad with no icon image, and otherwise the drawable is wrapped as
        // the ad's image.
        override fun getIcon() = icon?.let { object : NativeAd.Image() { override fun getDrawable() = it } }
        override fun getCallToAction() = "Open"
    }

    /** As AdsPreferences.saveInterShowTime would have stored it then. */
    private fun lastInterstitialClosed(secondsAgo: Long) =
            app.getSharedPreferences("AdsPreferences", Context.MODE_PRIVATE).edit()
                    .putLong(AdsPreferences.INTER_SHOW_TIME, System.currentTimeMillis() - secondsAgo * 1000)
                    .commit()
}
