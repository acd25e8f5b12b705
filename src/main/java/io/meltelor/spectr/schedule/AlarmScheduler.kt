/*
 * Arms exact wake-up alarms that broadcast to AlarmReceiver with a bundle's id, name, fire time
 * and notification type. Both public methods build the same broadcast intent, which differs only
 * in its type extra. They wrap it in a PendingIntent with the fixed request code 1001 and pass it
 * to setAlarm. setAlarm saves the time to AppPreferences and then hands the alarm to AlarmManager.
 * Extras do not count when Android matches PendingIntents, so every call here yields the same
 * PendingIntent identity. A new call therefore replaces any alarm still pending from either
 * method.
 */
package io.meltelor.spectr.schedule

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.syvania.core.utils.ArgLazy
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.service.AlarmReceiver
import io.meltelor.spectr.prefs.AppPreferences
import java.util.Date

class AlarmScheduler(private val context: Context) {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val preferences = AppPreferences(context)

    /**
     * The companion gives ArgLazy a factory that builds the scheduler from an Application.
     */
    companion object : ArgLazy<AlarmScheduler, Application>({ AlarmScheduler(it) })

    /**
     * The time is stored before the alarm is armed. RTC_WAKEUP reads it as wall-clock milliseconds
     * and wakes the device, and setExactAndAllowWhileIdle lets it fire in Doze.
     */
    private fun setAlarm(time: Long, intent: PendingIntent) {
        preferences.saveAlarmTime(time)
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, intent)
    }

    fun scheduleRecentLocal(bundleId: Int, bundleName: String, fireAt: Long) {
        SpectrLog.debug("Schedule notification for $bundleId at ${Date(fireAt)}")
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("bundle_id", bundleId)
        intent.putExtra("bundle_name", bundleName)
        intent.putExtra("fire_at_time", fireAt)
        intent.putExtra("notification_type",
                       "recent_local")
        // FLAG_UPDATE_CURRENT writes this call's extras into the shared PendingIntent, so the
        // receiver sees only the latest bundle.
        val pendingIntent = PendingIntent.getBroadcast(
                context,
                1001,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        setAlarm(fireAt, pendingIntent)
    }

    fun scheduleRecentNew(bundleId: Int, bundleName: String, fireAt: Long) {
        SpectrLog.debug("Schedule notification for $bundleId at ${Date(fireAt)}")
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("bundle_id", bundleId)
        intent.putExtra("bundle_name", bundleName)
        intent.putExtra("fire_at_time", fireAt)
        intent.putExtra("notification_type",
                "recent_new")
        val pendingIntent = PendingIntent.getBroadcast(
                context,
                1001,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        setAlarm(fireAt, pendingIntent)
    }

}
