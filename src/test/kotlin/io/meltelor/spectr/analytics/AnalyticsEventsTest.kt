/*
 * Checks that shop, onboarding and session-milestone events reach the analytics log the expected
 * number of times, counting matching log lines through logged. startOn(app) runs before each test,
 * and each assertion expects a count of exactly one or zero for its text.
 */
package io.meltelor.spectr.analytics

import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.idle
import app.logged
import app.startOn
import com.syvania.core.lifecycle.app.SessionPreferences
import io.meltelor.spectr.DataTestApp
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.prefs.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApp::class)
class AnalyticsEventsTest {
    private val app: DataTestApp = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = startOn(app)

    @Test
    fun shopAndOnboardingEventsReachAnalytics() {
        val bundle = Bundle(12, "Bali", "travel", 1.99f, Calendar.getInstance(), "bundle_bali", position = 40, cover = "")
        ShopEvents.logStoreSelect(bundle)
        ShopEvents.logViewItem(bundle)
        ShopEvents.logBundlePurchased("bundle_bali")
        ShopEvents.logPresetDownloaded("Bali 1")
        // Two first-impression calls with the same value must still leave a single
        // app_first_impression line.
        repeat(2) { ShopEvents.logAppFirstImpression(14102) }
        OnboardingEvents.logOnboardingImpression()
        OnboardingEvents.logOnboardingComplete()

        assertEquals(1, logged("Logging event: select_item"))
        // The select_item event's parameters must carry item_list_id=store.
        assertEquals(1, logged("item_list_id=store"))
        assertEquals(1, logged("Logging event: view_item"))
        assertEquals(1, logged("Logging event: bundle_purchased, params: Bundle[{sku=bundle_bali}]"))
        assertEquals(1, logged("Logging event: preset_downloaded, params: Bundle[{name=Bali 1}]"))
        assertEquals(1, logged("Logging event: app_first_impression"))
        assertEquals(1, logged("Logging event: app_onboarding_impression"))
        assertEquals(1, logged("Logging event: app_onboarding_complete"))
    }

    @Test
    fun sessionMilestonesAreLoggedOnceWhenReached() {
        // Stored before SessionMilestones is built: two session increments, 130 000 ms of total
        // time (over two minutes, under five) and three recent downloads, with a fourth download
        // registered after the activity is set up.
        SessionPreferences(app).run {
            incrementSessionCounter()
            incrementSessionCounter()
            setTotalSessionDuration(130_000)
        }
        val prefs = AppPreferences(app)
        repeat(3) { prefs.registerRecentDownload() }
        SessionMilestones(app)
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // idle() lets the work started by the activity and by the fourth download run before the
        // lines are counted.
        idle()
        prefs.registerRecentDownload()
        idle()

        // The trailing comma in the matched text stops, for example, app_recent_1 from also
        // matching a longer name that starts the same way.
        for (event in listOf("app_session_2", "app_session_3", "app_time_2m", "app_recent_1", "app_recent_3")) {
            assertEquals(event, 1, logged("Logging event: $event,"))
        }
        for (event in listOf("app_session_8", "app_time_5m", "app_recent_5")) {
            assertEquals(event, 0, logged("Logging event: $event,"))
        }
    }
}
