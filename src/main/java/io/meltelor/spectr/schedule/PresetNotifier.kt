/*
 * Posts a notification announcing a preset from a bundle. Tapping it opens MainActivity with that
 * bundle's id and the notification type. The constructor registers a high-importance channel on
 * Android O and later. Both notify methods build their notifications against that channel id, so
 * the two ids must stay identical. The two methods differ only in the analytics event they log,
 * the type extra and the title string.
 */
package io.meltelor.spectr.schedule

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.meltelor.spectr.R
import io.meltelor.spectr.analytics.ShopEvents
import io.meltelor.spectr.ui.activity.MainActivity
import java.util.Random

class PresetNotifier(private val context: Context) {
    private val notificationManager = NotificationManagerCompat.from(context)

    /**
     * On pre-O devices no channel exists, and the builder's sound, vibration and priority settings
     * govern how the notification alerts. Creating a channel whose id already exists does not
     * reset its importance or other user-controlled settings.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "io.meltelor.spectr.notification_channel"
            val description = "Notifications about new preset available"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, "New Preset Channel", importance)
            channel.enableVibration(true)
            channel.description = description
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Logs an impression event, then posts a notification titled with the bundle name. The
     * notification dismisses itself when tapped.
     */
    fun notifyRecentLocal(bundleId: Int, bundleName: String) {
        ShopEvents.logRecentNotificationImpression(bundleId.toString())
        val contentIntent = Intent(context, MainActivity::class.java)
        contentIntent.action = "ACTION_OPEN_FREE_PRESET"
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK drops
        // whatever was already in the app's task, so MainActivity starts fresh and can handle the
        // action.
        contentIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        contentIntent.putExtra("bundle_id", bundleId)
        contentIntent.putExtra("notification_type",
                               "recent_local")
        // The random request code keeps this PendingIntent distinct from those of earlier
        // notifications. Without FLAG_UPDATE_CURRENT, a matching code could return an existing
        // PendingIntent that still carries an older bundle id. Two notifications collide only if
        // the random values happen to match.
        val requestId = Random().nextInt()
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context,
            requestId,
            contentIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val title = context.getString(R.string.new_local_preset_available, bundleName)
        val text = context.getText(R.string.tap_to_get)
        // getDefaultUri can return null when no default sound is set, so the type is nullable.
        val notificationSound: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notification = NotificationCompat.Builder(context, "io.meltelor.spectr.notification_channel")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setSound(notificationSound)
                .setVibrate(longArrayOf(100))
                .setGroup("io.meltelor.spectr.notification.new_preset_group")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        // The bundle id serves as the notification id. A later notification for the same bundle,
        // from either method, replaces this one instead of stacking.
        notificationManager.notify(bundleId, notification)
    }

    /**
     * Mirrors notifyRecentLocal but logs the recent-new impression, tags the intent "recent_new"
     * and uses the new-preset title.
     */
    fun notifyRecentNew(bundleId: Int, bundleName: String) {
        ShopEvents.logRecentNewNotificationImpression(bundleId.toString())
        val contentIntent = Intent(context, MainActivity::class.java)
        contentIntent.action = "ACTION_OPEN_FREE_PRESET"
        contentIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        contentIntent.putExtra("bundle_id", bundleId)
        contentIntent.putExtra("notification_type",
                               "recent_new")
        val requestId = Random().nextInt()
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context,
            requestId,
            contentIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val title = context.getString(R.string.new_preset_available, bundleName)
        val text = context.getText(R.string.tap_to_get)
        val notificationSound: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notification = NotificationCompat.Builder(context, "io.meltelor.spectr.notification_channel")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setSound(notificationSound)
                .setVibrate(longArrayOf(100))
                .setGroup("io.meltelor.spectr.notification.new_preset_group")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        notificationManager.notify(bundleId, notification)
    }
}
