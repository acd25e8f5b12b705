package com.syvania.core.lifecycle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.syvania.core.lifecycle.activity.ActivityEvent;
import com.syvania.core.lifecycle.activity.ActivityLifecycleTracker;
import com.syvania.core.log.AppLogger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This tracker follows the lifecycle of the app's own fragments inside the resumed fragment
 * activities and emits every change as a {@link FragmentEvent}.
 */
public class FragmentTracker extends FragmentManager.FragmentLifecycleCallbacks {
    /**
     * This lifecycle callback source is created to reflect and send down changes to anyone that wishes to listen to
     * them whenever the fragment lifecycle callbacks are called.
     */
    @NonNull
    private final PublishSubject<FragmentEvent> events = PublishSubject.create();
    /**
     * Weak references to the fragments resumed so far; an entry is removed on pause.
     */
    @NonNull
    private final ArrayList<WeakReference<Fragment>> fragments;
    @NonNull
    private WeakReference<Fragment> currentFragment = new WeakReference<>(null);

    /**
     * This constructor registers the fragment lifecycle callbacks on every fragment activity
     * once it is resumed and removes them once it is paused.
     */
    public FragmentTracker(@NonNull final ActivityLifecycleTracker lifecycleTracker) {
        fragments = new ArrayList<>();
        // in summary, we want to register the callbacks each time an activity
        // is visible, but we also need to remove it when backgrounded.

        // we start with the lifecycle events of the activities and filter only those
        // of activities that are instances of FragmentActivity.
        lifecycleTracker.getStateEvents()
            .filter(event -> event.what == 103 || event.what == 201)
            .filter(event -> event.activity instanceof FragmentActivity)
            .doOnNext(this::handleActivityEvent)
            .subscribe();
    }

    private void registerLifecycle(@NonNull FragmentActivity activity) {
        final FragmentManager manager = activity.getSupportFragmentManager();
        // Returns without registering when the activity has no fragment manager.
        if (manager == null) {
            return;
        }
        // passing true also registers the callbacks for the child fragments.
        manager.registerFragmentLifecycleCallbacks(this, true);
    }

    private boolean isExternalFragment(@NonNull Fragment fragment) {
        // we only want the fragments that come from the app's own package.
        final Package fragmentPackage = fragment.getClass().getPackage();
        // A class with no package is treated as external and ignored.
        if (fragmentPackage == null) {
            // not enough information made available by the object to allow
            // us determine its true origin.
            return true;
        }

        final Context context = fragment.getContext();
        // A fragment that is not attached yet counts as the app's own, so it is tracked.
        if (context == null) {
            return false;
        }

        // a fragment outside the app's namespace (its package name without the last part, which
        // also holds the app's editor and media screens) is external.
        final String appPackage = context.getPackageName();
        return !fragmentPackage.getName().startsWith(appPackage.substring(0, appPackage.lastIndexOf('.') + 1));
    }

    /**
     * There is no need to register the fragment lifecycle callbacks when the underlying activity is not
     * visible anymore. so we only do such registration when the activity is resumed
     */
    private void handleActivityEvent(ActivityEvent event) {
        // Callbacks are added on every resume and removed on pause, so each fragment manager
        // carries them only while its activity is in front.
        switch (event.what) {
            case 103:
                registerLifecycle((FragmentActivity) event.activity);
                break;
            case 201:
                unregisterLifecycle((FragmentActivity) event.activity);
                break;
        }
    }

    /**
     * Remove the reference of a paused fragment from the list of fragments {@link FragmentTracker#fragments}.
     */
    private void removeFragment(@NonNull Fragment fragment) {
        // The loop breaks right after the removal, so the list is never iterated again after a
        // change.
        for (WeakReference<Fragment> weak : fragments) {
            if (weak.get() == fragment) {
                weak.clear();
                fragments.remove(weak);
                break;
            }
        }
    }

    /**
     * Add some reference objects to a list of fragments {@link FragmentTracker#fragments}.
     */
    private void addFragment(@NonNull Fragment fragment) {
        // currentFragment follows the latest resumed fragment and is not cleared when that
        // fragment pauses.
        WeakReference<Fragment> weak = new WeakReference<>(fragment);
        fragments.add(weak);
        // we want to be able to keep track of whatever the current fragment
        // is at any time that someone wishes to reference it.
        currentFragment = weak;
    }

    /**
     * Logs a lifecycle change of one of the app's fragments, updates the list of resumed
     * fragments and emits the change.
     */
    private void dispatch(@NonNull Fragment fragment, final int state) {
        // Once the event subject has terminated, fragment callbacks are ignored.
        if (events.hasComplete()) {
            return;
        }

        if (isExternalFragment(fragment)) {
            // we do not want to monitor fragments from an external package.
            return;
        }

        // print the name of a corresponding fragment and the state of its lifecycle
        // at this point in time.
        AppLogger.verboseFormat("LIFECYCLE", "Fragment %s: %s",
            fragment.getClass().getSimpleName(), stateName(state));
        // Only resume (106) and pause (201) change the fragment list; every state is still
        // emitted.
        switch (state) {
            case 106:
                addFragment(fragment);
                break;
            case 201:
                removeFragment(fragment);
                break;
        }
        FragmentEvent.emit(events, fragment, state);
    }

    private void unregisterLifecycle(@NonNull FragmentActivity activity) {
        final FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null) {
            return;
        }
        // unregister the fragment callbacks on either a fragment activity or in any embedded
        // child fragment contained in the activity.
        manager.unregisterFragmentLifecycleCallbacks(this);
    }

    /**
     * This method returns the event object created when this particular tracking manager is instantiated.
     * This event source is used by other components in this framework to react to fragment lifecycle event
     * describing the fragment state.
     */
    public Observable<FragmentEvent> getEvents() {
        return events;
    }

    @Override
    public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment fragment, @Nullable Bundle savedInstanceState) {
        dispatch(fragment, 103);
    }

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment fragment, @NonNull Context context) {
        dispatch(fragment, 101);
    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment fragment, @Nullable Bundle savedInstanceState) {
        dispatch(fragment, 102);
    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        dispatch(fragment, 205);
    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        dispatch(fragment, 206);
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        dispatch(fragment, 201);
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        dispatch(fragment, 106);
    }

    @Override
    public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment fragment, @NonNull Bundle outState) {
        dispatch(fragment, 203);
    }

    @Override
    public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        dispatch(fragment, 105);
    }

    @Override
    public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        dispatch(fragment, 202);
    }

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment fragment, @NonNull View view, @Nullable Bundle savedInstanceState) {
        dispatch(fragment, 104);
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        dispatch(fragment, 204);
    }

    /**
     * The numbers share a scheme with ActivityTracker, but several mean other states here, so the
     * two tables are not interchangeable.
     */
    public static String stateName(final int state) {
        switch (state) {
            case 204:
                return "VIEW_DESTROYED";
            case 205:
                return "DESTROYED";
            case 102:
                return "CREATED";
            case 105:
                return "STARTED";
            case 106:
                return "RESUMED";
            case 202:
                return "STOPPED";
            case 201:
                return "PAUSED";
            case 203:
                return "SAVED_INSTANCE_STATE";
            case 101:
                return "ATTACHED";
            case 206:
                return "DETACHED";
            case 103:
                return "ACTIVITY_CREATED";
            case 104:
                return "VIEW_CREATED";
        }
        return "UNKNOWN";
    }
}
