/*
 * Starts the app at a forced local noon and checks the reminder alarms and their notifications. It
 * covers the start's reminder for the first recent preset not yet announced, the notification it
 * fires and its tap, a push that sets its own alarm, and the AlarmReceiver's refusal of bad
 * extras. noon() replaces the default time zone so that now reads 12:00, and clockBack restores
 * it. firstUnnotified waits on the database until the feed's first page is stored, so the
 * reminder's preset is known before the launch.
 */
package io.meltelor.spectr.schedule

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.meltelor.spectr.R
import io.meltelor.spectr.db.DatabaseHolder
import io.meltelor.spectr.messaging.SpectrMessaging
import io.meltelor.spectr.model.PresetMeta
import io.meltelor.spectr.prefs.AppPreferences
import io.meltelor.spectr.service.AlarmReceiver
import io.meltelor.spectr.ui.ServerRule
import io.meltelor.spectr.ui.activity.MainActivity
import io.meltelor.spectr.ui.awaitScreen
import io.meltelor.spectr.ui.idle
import io.meltelor.spectr.ui.launch
import io.meltelor.spectr.ui.screen
import io.meltelor.spectr.ui.waitUntil
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowLog
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.TimeUnit.DAYS
import java.util.concurrent.TimeUnit.HOURS
import java.util.concurrent.TimeUnit.MINUTES

/**
 * The recent-preset reminders and push messages from the app's start. The test's clock: the local
 * time zone is set so that the test runs at 12:00 local time. The application is created when the
 * test starts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class RemindersTest {

    companion object {
        @JvmField
        @ClassRule
        val api = ServerRule()
    }

    /**
     * Read when the test instance is built, before any test changes the default zone.
     */
    private val zone = TimeZone.getDefault()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Getters, so each use fetches the shadow from the current, lazily created application.
     */
    private val alarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    private val notificationManager get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @After
    fun clockBack() {
        TimeZone.setDefault(zone)
        FirebaseRemoteConfig.setServerValue("app_recent_local_notification_enabled", null)
    }

    /** Local time becomes 12:00 now, by the zone's offset from UTC. */
    private fun noon() {
        // Epoch milliseconds count from UTC midnight, so the remainder is the minute of the UTC
        // day.
        val utcMinute = MINUTES.convert(System.currentTimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS) % (24 * 60)
        // The offset is 720 minus the UTC minute, folded into -720..719. For example, at 15:00 UTC
        // the minute is 900, floorMod(-180, 1440) is 1260, and 1260 - 1440 gives -180. That is
        // UTC-3, where it is 12:00.
        val offset = Math.floorMod(12 * 60 - utcMinute, 24 * 60).let { if (it >= 12 * 60) it - 24 * 60 else it }
        // SimpleTimeZone takes the raw offset in milliseconds; at most 12 hours, it fits an Int.
        TimeZone.setDefault(SimpleTimeZone(MINUTES.toMillis(offset.toLong()).toInt(), "Test"))
    }

    /** [days] from today at 18:49:01 local time, as the reminders set it (to the second). */
    private fun at1849(days: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days)
        set(Calendar.HOUR_OF_DAY, 18); set(Calendar.MINUTE, 49); set(Calendar.SECOND, 1); set(Calendar.MILLISECOND, 0)
    }

    private fun assertAt(expected: Calendar, alarm: ScheduledAlarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertTrue(alarm.isAllowWhileIdle)
        // Both sides are cut to whole seconds, so the milliseconds of the trigger time are
        // ignored.
        assertEquals(expected.timeInMillis / 1000, alarm.triggerAtMs / 1000)
    }

    /** The first recent preset not yet taken or announced, once the start's sync has stored the feed's first page. */
    private fun firstUnnotified(): PresetMeta {
        val end = System.currentTimeMillis() + 15_000
        // the main looper stays still meanwhile: the remote config fetch that starts the reminders waits on it
        while (DatabaseHolder.requireValue.bundleDao.countFeaturedBundles().subscribeOn(Schedulers.io()).blockingGet() < 20) {
            // check throws IllegalStateException once the 15 s are up.
            check(System.currentTimeMillis() < end) { "Timed out waiting for the recent feed" }
            Thread.sleep(50)
        }
        return DatabaseHolder.requireValue.presetDao.getUnnotifiedPreset().subscribeOn(Schedulers.io()).blockingGet().first()
    }

    /**
     * A missing bundle_id reads as 0 and a missing string as "null" in the text.
     */
    private fun Intent.extrasText() = "${getIntExtra("bundle_id", 0)} ${getStringExtra("bundle_name")} ${getStringExtra("notification_type")}"

    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    /** The app started at noon after its feed synced, and the reminder it set. */
    private fun startedWithReminder(): Pair<PresetMeta, ScheduledAlarm> {
        noon()
        // Reading app creates the application, and with it the start's sync, only after the zone
        // has been set.
        app
        val first = firstUnnotified()
        launch().awaitScreen("StoreFragment")
        waitUntil("the reminder") { alarmManager.scheduledAlarms.isNotEmpty() }
        // single() requires exactly one alarm.
        return first to alarmManager.scheduledAlarms.single()
    }

    @Test
    fun `at start the reminder is set for tomorrow 18_49 for the first recent preset not yet announced`() {
        val (first, alarm) = startedWithReminder()
        assertAt(at1849(days = 1), alarm)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(ComponentName(app, AlarmReceiver::class.java), intent.component)
        assertEquals("${first.bundleId} ${first.name} recent_local", intent.extrasText())
        // Once the reminder is set, its bundle counts as announced, so the first unannounced
        // preset moves on.
        waitUntil("the bundle marked as announced") { firstUnnotified().bundleId != first.bundleId }
        assertEquals(alarm.triggerAtMs, AppPreferences(app).lastAlarmTime())
    }

    @Test
    fun `the reminder shows the new preset notification, whose tap logs the click and opens the recent feed on its bundle`() {
        val (first, alarm) = startedWithReminder()
        // Firing delivers the alarm's intent to its receiver, which posts the notification.
        alarmManager.fireAlarm(alarm)
        idle()
        val notification = notificationManager.allNotifications.single()
        assertEquals("io.meltelor.spectr.notification_channel", notification.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId).importance)
        assertEquals(app.getString(R.string.new_local_preset_available, first.name), notification.title())
        assertEquals(app.getString(R.string.tap_to_get), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
        notification.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals("ACTION_OPEN_FREE_PRESET", tap.action)
        // A fresh activity is started with the tap's intent, the way the system would start it.
        val activity = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        val bundle = activity.awaitScreen("BundleFragment")
        assertEquals(first.bundleId, bundle.requireArguments().getParcelable<io.meltelor.spectr.model.Bundle>("BUNDLE")!!.id)
        // the splash, which this start shows too, hands over to the store: not over the bundle
        idle(3000)
        assertEquals(bundle, activity.screen())
        // The click is logged with the event name and the bundle's id as preset_id.
        assertTrue(ShadowLog.getLogs().any { "app_recent_local_notification_click" in it.msg && "preset_id=${first.bundleId}" in it.msg })
    }

    @Test
    fun `a push about a new bundle sets its reminder for 18_49 today, and the topics are subscribed at start`() {
        noon()
        // Set to 0 before the launch; the test then expects exactly one alarm, the one the push
        // sets.
        FirebaseRemoteConfig.setServerValue("app_recent_local_notification_enabled", 0)
        launch().awaitScreen("StoreFragment")
        // The subscribed topics are read from the instance's topics field through reflection.
        val topics = FirebaseMessaging::class.java.getDeclaredField("topics").apply { isAccessible = true }
            .get(FirebaseMessaging.getInstance()) as Set<*>
        assertTrue(topics.containsAll(listOf("topic_new_preset", "debug_topic_new_preset")))
        val service = Robolectric.buildService(SpectrMessaging::class.java).create().get()
        // A RemoteMessage built from a Bundle carrying the sender topic and the data fields
        // bundle_id and bundle_name.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "/topics/topic_new_preset"); putString("bundle_id", "7"); putString("bundle_name", "Bali")
        }))
        val alarm = alarmManager.scheduledAlarms.single()
        // At noon, 18:49 is still ahead, so the push's alarm is set for today.
        assertAt(at1849(days = 0), alarm)
        assertEquals("7 Bali recent_new", shadowOf(alarm.operation).savedIntent.extrasText())
        alarmManager.fireAlarm(alarm)
        idle()
        val notification = notificationManager.allNotifications.single()
        assertEquals(app.getString(R.string.new_preset_available, "Bali"), notification.title())
        // The notification type travels on into the notification's content intent.
        assertEquals("recent_new", shadowOf(notification.contentIntent).savedIntent.getStringExtra("notification_type"))
    }

    @Test
    fun `a start a day after a missed reminder sets the next one for today 18_49`() {
        noon()
        // Scheduled, with the last alarm 26 hours ago, so it is past and missed; at noon the next
        // one is due today at 18:49.
        AppPreferences(app).apply {
            setScheduled(true)
            saveAlarmTime(System.currentTimeMillis() - DAYS.toMillis(1) - HOURS.toMillis(2))
        }
        firstUnnotified()
        launch()
        waitUntil("the reminder") { alarmManager.scheduledAlarms.isNotEmpty() }
        assertAt(at1849(days = 0), alarmManager.scheduledAlarms.single())
    }

    @Test
    fun `no new reminder at start while one is set for later`() {
        noon()
        // An alarm still an hour ahead means the start must not set another; idle(500) gives it
        // time to try.
        AppPreferences(app).apply { setScheduled(true); saveAlarmTime(System.currentTimeMillis() + HOURS.toMillis(1)) }
        firstUnnotified()
        launch().awaitScreen("StoreFragment")
        idle(500)
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }

    @Test
    fun `an alarm without a bundle or of an unknown type shows nothing`() {
        // Two broadcasts: one with bundle id 0 and a known type, one with a bundle and the unknown
        // type "other".
        for ((id, type) in listOf(0 to "recent_local", 7 to "other")) {
            app.sendBroadcast(Intent(app, AlarmReceiver::class.java)
                .putExtra("bundle_id", id).putExtra("bundle_name", "Bali").putExtra("notification_type", type))
            idle()
        }
        assertTrue(notificationManager.allNotifications.isEmpty())
    }
}
