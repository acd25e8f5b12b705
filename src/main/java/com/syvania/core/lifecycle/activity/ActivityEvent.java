package com.syvania.core.lifecycle.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.reactivex.subjects.Subject;

/**
 * This is a simple class whose objects are used to wrap an activity and some lifecycle
 * event classifier which identifies which lifecycle callback was received.
 */
public class ActivityEvent {

    /**
     * Keeps a strong reference, so a subscriber holding this event keeps the activity alive.
     */
    @NonNull
    public final Activity activity;
    public final int what;

    /**
     * Package-private: events are created only through emit from within the activity package.
     */
    ActivityEvent(@NonNull Activity activity, final int what) {
        this.activity = activity;
        this.what = what;
    }

    /**
     * Wraps the activity and the state code and pushes them to the given emitter on the calling
     * thread.
     */
    static void emit(@NonNull Subject<ActivityEvent> emitter, @NonNull Activity activity, final int what) {
        emitter.onNext(new ActivityEvent(activity, what));
    }
}
