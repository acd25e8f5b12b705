package io.meltelor.spectr.messaging

import com.syvania.core.messaging.AppMessagingService
import io.meltelor.spectr.schedule.AlarmScheduler as BundleNotifier
import io.meltelor.spectr.schedule.RecentPresetScheduler as NotificationScheduler
import io.meltelor.spectr.schedule.Time as NotificationTime

class SpectrMessaging : AppMessagingService() {

    private val scheduler = NotificationScheduler.getInstance()

    override fun handleNewToken(token: String) {
        super.handleNewToken(token)
    }

    /**
     * A missing bundle_id falls back to 0 and a missing name to ""; a non-numeric id throws
     * NumberFormatException.
     */
    override fun onDataMessage(data: Map<String, String>) {
        val bundleId = data["bundle_id"]?.toInt() ?: 0
        val bundleName = data["bundle_name"] ?: ""
        val notificationTime = NotificationTime().todayAt().timeInMillis
        with(BundleNotifier(this)) {
            scheduleRecentNew(bundleId, bundleName, notificationTime)
        }
        // Rescheduled after each data message so the next scheduled notification is re-planned.
        scheduler.rescheduleNext()
    }
}
