/*
 * Receives every activity lifecycle callback and turns it into an integer state code passed to
 * dispatch. Dispatch logs the change and updates the counters and current-activity reference for
 * start, stop, pause and resume. It then publishes an ActivityEvent on a BehaviorSubject.
 * Foreground state is derived from the number of resumed activities: going from none to some emits
 * 201 on the state subject, and returning to zero emits 202. All state is kept in plain fields, so
 * the callbacks are expected on one thread.
 */
package com.syvania.core.lifecycle.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvania.core.log.AppLogger;

import io.reactivex.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;

/**
 * This class follows the lifecycle of every activity in the application, keeps the current
 * activity and tells whether the app is in the foreground or in the background.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Guards against emitting the same foreground or background transition twice in a row.
     */
    private boolean inForeground;
    private int lastState;
    @NonNull
    private final BehaviorSubject<ActivityEvent> events = BehaviorSubject.create();
    // emits 201 when the app comes to the foreground and 202 when it goes to the background.
    @NonNull
    private final BehaviorSubject<Integer> stateSubject = BehaviorSubject.create();
    private int startedCount;
    private int resumedCount;
    @NonNull
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Upon initialization, we register the lifecycle callbacks here.
     */
    public ActivityTracker(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Handlers run before the event is emitted, so subscribers already see the updated current
     * activity. Codes 101, 203 and 204 are only logged and emitted.
     */
    private void dispatch(@NonNull Activity activity, final int state) {
        // Once the event subject has completed, callbacks are ignored entirely.
        if (events.hasComplete()) {
            return;
        }

        AppLogger.verboseFormat("LIFECYCLE", "Activity %s: %s", activity.getClass().getSimpleName(), stateName(state));
        switch (state) {
            case 102:
                handleStarted(activity);
                break;
            case 202:
                handleStopped(activity);
                break;
            case 201:
                handlePaused(activity);
                break;
            case 103:
                handleResumed(activity);
                break;
        }
        ActivityEvent.emit(events, activity, state);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void handlePaused(@NonNull Activity activity) {
        // Clamped at zero like startedCount; the app is in the background once no activity is
        // resumed.
        resumedCount--;
        if (resumedCount < 0) {
            resumedCount = 0;
        }
        // Cleared only if the paused activity is the one held, so a newer activity set as current
        // by a later start or resume is kept.
        if (currentActivity.get() == activity) {
            currentActivity.clear();
        }

        // For example, with one resumed activity, pausing it drops the count to 0 and emits 202;
        // the next resume raises it to 1 and emits 201.
        if (resumedCount == 0 && inForeground) {
            AppLogger.verbose("LIFECYCLE", "App in background");
            inForeground = false;
            lastState = 202;
            stateSubject.onNext(202);
        }
    }

    public void handleResumed(@NonNull Activity activity) {
        resumedCount++;
        currentActivity = new WeakReference<>(activity);
        // After the increment the count is at least one, so in practice inForeground alone decides
        // whether 201 is emitted.
        if (resumedCount > 0 && !inForeground) {
            AppLogger.verbose("LIFECYCLE", "App in foreground");
            inForeground = true;
            lastState = 201;
            stateSubject.onNext(201);
        }
    }

    public void handleStarted(@NonNull Activity activity) {
        startedCount++;
        // An activity becomes current as soon as it starts, before it resumes.
        currentActivity = new WeakReference<>(activity);
    }

    public void handleStopped(@NonNull Activity activity) {
        // Clamped at zero in case a stop arrives without a matching start being counted.
        --startedCount;
        if (startedCount < 0) {
            startedCount = 0;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        dispatch(activity, 101);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatch(activity, 204);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        dispatch(activity, 102);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        dispatch(activity, 202);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatch(activity, 201);
    }

    /**
     * Used only for the log line; any code not listed becomes "UNKNOWN".
     */
    private String stateName(final int state) {
        switch (state) {
            case 204:
                return "DESTROYED";
            case 101:
                return "CREATED";
            case 102:
                return "STARTED";
            case 103:
                return "RESUMED";
            case 202:
                return "STOPPED";
            case 201:
                return "PAUSED";
            case 203:
                return "SAVED_INSTANCE_STATE";
            default:
                return "UNKNOWN";
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        dispatch(activity, 103);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        dispatch(activity, 203);
    }
}
