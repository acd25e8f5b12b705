/*
 * Handles an incoming data message by scheduling a new-recent-bundle notification for today, then
 * asking the recent preset scheduler to reschedule its next run.
 */
package io.meltelor.spectr.messaging

import com.syvania.core.messaging.AppMessagingService
import io.meltelor.spectr.schedule.AlarmScheduler
import io.meltelor.spectr.schedule.RecentPresetScheduler
import io.meltelor.spectr.schedule.Time

class SpectrMessaging : AppMessagingService() {

    private val scheduler = RecentPresetScheduler.getInstance()

    override fun handleNewToken(token: String) {
        super.handleNewToken(token)
    }

    override fun onDataMessage(data: Map<String, String>) {
        // A missing bundle_id gives 0, but a non-numeric one makes toInt throw
        // NumberFormatException.
        val bundleId = data["bundle_id"]?.toInt() ?: 0
        val bundleName = data["bundle_name"] ?: ""
        val notificationTime = Time().todayAt().timeInMillis
        with(AlarmScheduler(this)) {
            scheduleRecentNew(bundleId, bundleName, notificationTime)
        }
        scheduler.rescheduleNext()
    }
}
