package com.syvania.core.messaging

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Holds the topic set for the whole process, since an object is a single instance.
 */
object CloudMessaging {

    private val TAG = "CorvoCloudMessaging"

    private val messaging = FirebaseMessaging.getInstance()

    private val subscribedTopics = mutableSetOf<String>()

    fun subscribe(topics: Set<String>) {
        // Replaces the previous set rather than merging, so each call describes the full wanted
        // set; topics left out are unsubscribed.
        (subscribedTopics - topics).forEach { messaging.unsubscribeFromTopic(it) }
        subscribedTopics.clear()
        subscribedTopics.addAll(topics)

        subscribedTopics.forEach { t ->
            messaging.subscribeToTopic(t)
                .addOnCompleteListener { task ->
                    val msg = if (task.isSuccessful) {
                        "Subscribed to topic $t"
                    } else {
                        "Subscription failed to topic $t"
                    }
                    // Failures are only logged here and are not retried.
                    Log.d(TAG, msg)
                }
        }
    }
}
