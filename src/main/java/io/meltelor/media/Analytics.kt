package io.meltelor.media

import android.util.Log
import app.analytics.EventBuilder
import java.util.Locale

/**
 * Log and analytics events of the media picker and the import preview.
 */
object Analytics {
    private const val TAG = "Media"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun logInfo(message: String) {
        Log.i(TAG, message)
    }

    fun logError(message: String, e: Throwable) {
        Log.e(TAG, message, e)
    }

    /**
     * Sends the named event through the app's analytics.
     */
    fun track(event: String) {
        EventBuilder.builder().setName(event).build().track()
    }

    /**
     * The storage and adapter log.
     */
    object EventTracker {
        /**
         * A tag of its own, so storage and adapter lines can be filtered apart from the picker's
         * "Media" lines.
         */
        private const val TAG = "MediaEvents"

        @JvmStatic
        fun log(message: String) {
            Log.d(TAG, message)
        }

        @JvmStatic
        fun logError(message: String, e: Throwable) {
            Log.e(TAG, message, e)
        }

        @JvmStatic
        fun debug(format: String, vararg args: Any) {
            // Locale.ENGLISH keeps numbers formatted the same on every device; a format that does
            // not match args throws IllegalFormatException.
            Log.d(TAG, String.format(Locale.ENGLISH, format, *args))
        }
    }
}
