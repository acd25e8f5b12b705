package io.meltelor.spectr.messaging

import com.syvania.core.messaging.AppMessagingService
import io.meltelor.spectr.notification.BundleNotifier
import io.meltelor.spectr.notification.NotificationScheduler
import io.meltelor.spectr.notification.NotificationTime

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
        val notificationTime = NotificationTime().toCalendar().timeInMillis
        with(BundleNotifier(this)) {
            showNotification(bundleId, bundleName, notificationTime)
        }
        // Rescheduled after each data message so the next scheduled notification is re-planned.
        scheduler.reschedule()
    }
}
