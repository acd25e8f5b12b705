/*
 * Holds one process-wide set of lifecycle trackers, built once by init from the application. The
 * activity and activity-lifecycle trackers listen to the application directly. The fragment
 * tracker and the session tracker both consume the activity-lifecycle stream, and the session
 * tracker also reads the session preferences. Callers then read fragment, activity and session
 * streams, or the current session and activity, through this single object.
 */
package com.syvania.core.lifecycle;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.syvania.core.lifecycle.activity.ActivityLifecycleTracker;
import com.syvania.core.lifecycle.activity.ActivityTracker;
import com.syvania.core.lifecycle.app.SessionPreferences;
import com.syvania.core.lifecycle.foreground.Session;
import com.syvania.core.lifecycle.foreground.SessionTracker;
import com.syvania.core.lifecycle.fragment.FragmentEvent;
import com.syvania.core.lifecycle.fragment.FragmentTracker;

import io.reactivex.Observable;

public class LifecycleManager {
    @NonNull
    private final ActivityTracker activityTracker;
    @NonNull
    private final ActivityLifecycleTracker activityEvents;
    @NonNull
    private final FragmentTracker fragmentTracker;
    @NonNull
    private final SessionTracker foregroundSource;
    @NonNull
    private final SessionPreferences registry;
    /**
     * Volatile so that a thread taking the unlocked fast path in init or getInstance sees a fully
     * constructed manager.
     */
    private static volatile LifecycleManager instance;

    // here, instances of activity-related monitor classes are
    // initialized automatically.
    private LifecycleManager(@NonNull Application application) {
        // Built first because the session tracker constructed below needs the preferences object.
        registry = new SessionPreferences(application);
        // to track us starting and finishing activities.
        activityTracker = new ActivityTracker(application);
        // to track each activity's lifecycle.
        activityEvents = new ActivityLifecycleTracker(application);
        // to track a fragment's life cycle.
        fragmentTracker = new FragmentTracker(activityEvents);
        // Shares the same activity-lifecycle tracker as the fragment tracker, so both react to one
        // stream of activity events.
        foregroundSource = new SessionTracker(registry, activityEvents);
    }

    /**
     * Returns null until init has run.
     */
    public static LifecycleManager getInstance() {
        return instance;
    }

    public static void init(@NonNull Application application) {
        // Fast path without locking once the singleton exists; later calls ignore their
        // application argument.
        if (instance != null) {
            return;
        }

        synchronized (LifecycleManager.class) {
            // Checked again under the lock so that two threads racing past the first check still
            // create only one manager.
            if (instance == null) {
                instance = new LifecycleManager(application);
            }
        }
    }

    public SessionPreferences getRegistry() {
        return registry;
    }

    public Observable<FragmentEvent> getFragmentEvents() {
        return fragmentTracker.getEvents();
    }

    public Observable<Activity> getActivityEvents() {
        return activityEvents.getActivityEvents();
    }

    @NonNull
    public Observable<Session> getForegroundEvents() {
        return foregroundSource.getSessionSubject();
    }

    @Nullable
    public Session getForegroundState() {
        return foregroundSource.getCurrentSession();
    }

    /**
     * Yields null when no activity is current; a current activity that is not a FragmentActivity
     * makes this cast throw ClassCastException.
     */
    public FragmentActivity getFragmentActivity() {
        return (FragmentActivity) activityTracker.getCurrentActivity();
    }
}
