/*
 * Handles alarm broadcasts by reading the notification type, bundle id and bundle name from the
 * intent extras, then asks PresetNotifier for a recent-local or recent-new notification. Any other
 * type, or a bundle id that is not positive, is only logged.
 */
package io.meltelor.spectr.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.meltelor.spectr.SpectrLog
import io.meltelor.spectr.schedule.PresetNotifier

class AlarmReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    when (intent.getStringExtra("notification_type")) {
      "recent_local", "recent_new" -> {
        val bundleId = intent.getIntExtra("bundle_id", 0)
        val bundleName = intent.getStringExtra("bundle_name") ?: ""
        // A missing extra reads as 0, so this also drops intents sent without a bundle id; a
        // missing name becomes an empty string.
        if (bundleId <= 0) {
          SpectrLog.debug("AlarmReceiver. Bundle id is 0. Ignore ")
          return
        }
        SpectrLog.debug("ReminderAlarmReceiver. onReceive: $bundleId")
        PresetNotifier(context).apply {
          if (intent.getStringExtra("notification_type") == "recent_local") {
            notifyRecentLocal(bundleId, bundleName)
          } else notifyRecentNew(bundleId, bundleName)
        }
      }
      else -> {
        SpectrLog.debug("ReminderAlarmReceiver. Unknown type ${intent.getStringExtra("notification_type")}")
      }
    }
  }


}
