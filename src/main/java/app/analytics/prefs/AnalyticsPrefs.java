/*
 * Persists per-event-name send state in the "AnalyticsPreferences" store. A one-time event's sent
 * flag is a boolean stored under the bare event name. A counter is an int stored under the name
 * plus "_counter".
 */
package app.analytics.prefs;

import android.content.Context;

import androidx.annotation.NonNull;

import app.analytics.EventBuilder;

import com.syvania.core.storage.BasePreferences;

public class AnalyticsPrefs extends BasePreferences {

    public AnalyticsPrefs(Context context) {
        super(context, "AnalyticsPreferences");
    }

    public int getCount(@NonNull EventBuilder eventBuilder) {
        // A missing key yields 0, so the first increment stores 1.
        return getInt(eventBuilder.getEventName() + "_counter", 0);
    }

    public boolean hasSent(@NonNull EventBuilder eventBuilder) {
        return getBoolean(eventBuilder.getEventName(), false);
    }

    public void incrementCount(@NonNull EventBuilder eventBuilder) {
        // Example: a stored 4 under "open_counter" becomes 5.
        setInt(eventBuilder.getEventName() + "_counter", getCount(eventBuilder) + 1);
    }

    public void markSent(@NonNull EventBuilder eventBuilder) {
        setBoolean(eventBuilder.getEventName(), true);
    }

}
