/*
 * Base class for Firebase Cloud Messaging services. It logs each incoming message's sender and
 * payload and hands non-empty data payloads to the subclass's onDataMessage. Refreshed
 * registration tokens are logged and then passed to handleNewToken, which does nothing unless a
 * subclass overrides it.
 */
package com.syvania.core.messaging

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

abstract class AppMessagingService : FirebaseMessagingService() {

    private val TAG = "CorvoMessagingService"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Notification-only messages have an empty data map and never reach onDataMessage.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: ${remoteMessage.data}")
            onDataMessage(remoteMessage.data)
        }

        // The notification body is only logged and is not passed on to subclasses.
        remoteMessage.notification?.let { n ->
            Log.d(TAG, "Message Notification Body: ${n.body}")
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        handleNewToken(token)
    }

    protected open fun handleNewToken(token: String) {
    }

    protected abstract fun onDataMessage(data: Map<String, String>)
}
