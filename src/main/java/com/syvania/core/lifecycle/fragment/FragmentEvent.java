package com.syvania.core.lifecycle.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.subjects.Subject;

/**
 * This class wraps a fragment and some lifecycle event representing its state
 * as a single composite object.
 */
public class FragmentEvent {
    @NonNull
    public final Fragment fragment;
    public final int state;

    /**
     * Built only through emit, so every event goes straight to the given emitter.
     */
    private FragmentEvent(@NonNull Fragment fragment, int state) {
        this.fragment = fragment;
        this.state = state;
    }

    /**
     * An important static method to deliver an event generated from any lifecycle
     * callback method to the corresponding callback register.
     *
     * <p>As a matter of fact, this is the only method to deliver a particular state change
     * event from the system to the listeners registered on the corresponding fragment events.
     */
    public static void emit(@NonNull Subject<FragmentEvent> emitter, @NonNull Fragment fragment, final int state) {
        emitter.onNext(new FragmentEvent(fragment, state));
    }

    @NonNull
    @Override
    public String toString() {
        // Uses FragmentTracker's state names, so the text follows that numbering.
        return fragment.getClass().getSimpleName() + " : " + FragmentTracker.stateName(state);
    }
}
