/*
 * Sends events to Firebase Analytics and applies per-event-name rules kept in AnalyticsPrefs. A
 * ONE_TIME event is logged only if its name is not yet marked, and it is marked before logging. A
 * COUNTER event has its stored count raised and attached as a "counter" string parameter. Any
 * other mode is logged unchanged.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.analytics.prefs.AnalyticsPrefs;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvania.core.log.AppLogger;

public class AnalyticsTracker {

    @NonNull
    private final FirebaseAnalytics analytics;

    @NonNull
    private final AnalyticsPrefs store;

    public AnalyticsTracker(@NonNull Context context,
                            @NonNull FirebaseAnalytics analytics) {
        this.analytics = analytics;
        this.store = new AnalyticsPrefs(context);
    }

    public void track(EventBuilder event) {
        if (event == null) {
            AppLogger.error("ANALYTICS", "EventBuilder is null. Ignore");
            return;
        }
        // Modes are compared by equality, so a combined value such as 3 matches neither branch and
        // is logged without either rule.
        int mode = event.getMode();
        if (mode == EventBuilder.ONE_TIME) {
            if (store.hasSent(event)) {
                AppLogger.verboseFormat("ANALYTICS", "Event %s has already sent", event.getEventName());
                return;
            }
            // The flag is written before logEvent, so it is set even when logEvent then drops an
            // event with an empty name.
            store.markSent(event);
        } else if (mode == EventBuilder.COUNTER) {
            store.incrementCount(event);
            // Example: the third counted send of "open" stores open_counter=3 and adds
            // counter="3".
            event.putParam("counter", String.valueOf(store.getCount(event)));
        }
        logEvent(event.getEventName(), event.getBundle());
    }

    public void logEvent(String eventName, Bundle bundle) {
        if (TextUtils.isEmpty(eventName)) {
            AppLogger.error("ANALYTICS", "Event name cannot be empty. Ignore");
            return;
        }
        analytics.logEvent(eventName, bundle);
    }

}
