// In the app's package: FragmentTracker follows only fragments whose package starts with it.
package io.meltelor.spectr.core

import android.app.Application
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.syvania.core.Initializer
import com.syvania.core.lifecycle.LifecycleManager
import com.syvania.core.lifecycle.app.SessionPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Its package starts with the app's, unlike androidx's Fragment added beside it.
 */
class AppScreen : Fragment()

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LifecycleManagerTest {
    private lateinit var manager: LifecycleManager

    /** The manager is one per process; each test's application gets its own, built by the provider. */
    @Before
    fun startProvider() {
        // Clearing the static before the provider runs makes getInstance return a manager built
        // for this test's application.
        LifecycleManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(Initializer::class.java)
        manager = LifecycleManager.getInstance()
    }

    @Test
    fun activityAndFragmentLifecycleBecomeEvents() {
        // Both streams are subscribed before the activity is built, so its first events are
        // recorded.
        val activities = manager.activityEvents.test()
        val fragments = manager.fragmentEvents.test()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(AppScreen(), "app").add(Fragment(), "library").commitNow()

        // the resumed activity is reported and held; only the app's own fragment is followed
        assertSame(activity, activities.values().last())
        assertSame(activity, manager.fragmentActivity)
        val states = fragments.values().map { it.fragment.javaClass.simpleName to it.state }
        // Five events, all from AppScreen; the library Fragment from the same transaction gives
        // none.
        assertEquals(listOf(101, 102, 103, 105, 106), states.map { it.second })
        assertTrue(states.all { it.first == "AppScreen" })
    }

    @Test
    fun foregroundAndBackgroundMakeNumberedSessionsKeptInPreferences() {
        val sessions = manager.foregroundEvents.test()
        val first = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The first foreground of a fresh manager is session 1.
        assertEquals(1, sessions.values().last().sessionId)
        assertTrue(manager.foregroundState!!.isActive)

        first.pause().stop()
        // The background state arrives through the main looper, so it is idled before the stored
        // values are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sessions.values().last().isActive)
        val stored = SessionPreferences(ApplicationProvider.getApplicationContext())
        assertEquals(1, stored.sessionCounter)
        assertTrue(stored.lastSessionEnd > 0)

        // back within ten seconds: the same session goes on
        val second = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        assertEquals(1, sessions.values().last().sessionId)
        second.pause().stop()

        // back after more than ten seconds: a new numbered session, kept in the preferences file
        manager.registry.setLastSessionEnd(System.currentTimeMillis() - 11_000)
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        assertEquals(2, sessions.values().last().sessionId)
        assertEquals(2, SessionPreferences(ApplicationProvider.getApplicationContext()).sessionCounter)
        // Five events: active 1, inactive, active 1 again, inactive, active 2.
        assertEquals(5, sessions.valueCount())
    }

    @Test
    fun aReturnWithinTenSecondsAddsOnlyItsOwnTimeToTheTotal() {
        // the first session, 55 s long, went to the background 5 s ago
        val now = System.currentTimeMillis()
        manager.registry.apply {
            // Seeded state: one session that started 60 s ago and ended 5 s ago, 55 s in total.
            incrementSessionCounter(); setLastSessionStart(now - 60_000); setLastSessionEnd(now - 5_000); setTotalSessionDuration(55_000)
        }
        Robolectric.buildActivity(FragmentActivity::class.java).setup().pause().stop()
        assertEquals(1, manager.foregroundState!!.sessionId)
        // The total stays near 55 s within 2 s: neither the 5 s in the background nor the full 60
        // s since start is added.
        assertEquals(55_000.0, manager.registry.totalSessionDuration.toDouble(), 2_000.0)
    }
}
