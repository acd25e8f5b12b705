/*
 * Checks the analytics layer by counting the log lines that logged finds. ONE_TIME events are sent
 * once, even through a fresh AnalyticsTracker, and COUNTER events carry a counter that rises with
 * each send. Each fragment that resumes logs its screen name. setUp starts the app on the test
 * Application first, so events built with EventBuilder can be tracked.
 */
package app.analytics

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.idle
import app.logged
import app.startOn
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import io.meltelor.spectr.testing.FirstScreen
import io.meltelor.spectr.testing.SecondScreen

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = startOn(app)

    @Test
    fun `a ONE_TIME event is sent once per install and COUNTER events carry their count`() {
        repeat(2) {
            EventBuilder.builder().name("app_session_2").type(EventBuilder.ONE_TIME).build().track()
        }
        // after a restart the flag is still kept
        AnalyticsTracker(app, FirebaseAnalytics.getInstance(app))
                .track(EventBuilder.builder().name("app_session_2").type(EventBuilder.ONE_TIME).build())
        // Three tracks give one log line: two go through the shared tracker and one through a new
        // AnalyticsTracker, so the sent flag is kept outside the tracker object.
        assertEquals(1, logged("Logging event: app_session_2"))

        repeat(2) {
            EventBuilder.getInstance().newEvent("consent_acquire").setMode(EventBuilder.COUNTER).build().track()
        }
        // The first send carries counter=1 and the second counter=2, with one log line each.
        assertEquals(1, logged("Logging event: consent_acquire, params: Bundle[{counter=1}]"))
        assertEquals(1, logged("Logging event: consent_acquire, params: Bundle[{counter=2}]"))
    }

    @Test
    fun `the screen of each resumed fragment is logged`() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow runs the transaction at once; idle then lets the resumed fragment's screen be
        // logged.
        activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, FirstScreen()).commitNow()
        idle()
        activity.supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SecondScreen()).commitNow()
        idle()
        // Replacing FirstScreen with SecondScreen logs each screen once, with the class name as
        // both screen name and class.
        assertEquals(1, logged("Current screen: FirstScreen (FirstScreen)"))
        assertEquals(1, logged("Current screen: SecondScreen (SecondScreen)"))
    }
}
