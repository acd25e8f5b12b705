/*
 * Persists app-session bookkeeping in an app-private preferences file named LifecyclePreferences:
 * a session counter plus start, end and total-duration values in milliseconds. Getters return 0
 * before anything is stored, and every setter writes synchronously through the commit helpers.
 */
package com.syvania.core.lifecycle.app;

import android.content.Context;

import com.syvania.core.storage.BasePreferences;

public class SessionPreferences extends BasePreferences {

    public SessionPreferences(Context context) {
        super(context, "LifecyclePreferences");
    }

    public int getSessionCounter() {
        return getInt("pref_app_session_counter", 0);
    }


    public long getLastSessionEnd() {
        return getLong("pref_last_app_session_end", 0L);
    }

    public long getLastSessionStart() {
        return getLong("pref_last_app_session_start", 0L);
    }

    public long getTotalSessionDuration() {
        return getLong("pref_total_app_session_duration", 0L);
    }


    /**
     * Read, add one, write: a stored 3 becomes 4, which is both saved and returned.
     */
    public int incrementSessionCounter() {
        int counter = getSessionCounter();
        counter++;
        commitInt("pref_app_session_counter", counter);
        return counter;
    }


    public void setLastSessionEnd(long time) {
        commitLong("pref_last_app_session_end", time);
    }

    /**
     * Returns its argument unchanged so the stored time can be used inline.
     */
    public long setLastSessionStart(long time) {
        commitLong("pref_last_app_session_start", time);
        return time;
    }

    public void setTotalSessionDuration(long time) {
        commitLong("pref_total_app_session_duration", time);
    }
}
