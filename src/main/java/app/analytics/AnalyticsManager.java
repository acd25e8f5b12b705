/*
 * Holds one process-wide Firebase Analytics client and an AnalyticsTracker built on it, created by
 * init from the Application. On construction it subscribes to the lifecycle manager's fragment
 * event stream. For each event whose state is 106, it reports the fragment's simple class name as
 * both screen name and screen class. getInstance returns only what init stored, so init must run
 * before any caller uses it, including EventBuilder.track.
 */
package app.analytics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvania.core.lifecycle.LifecycleManager;
import com.syvania.core.log.AppLogger;

public class AnalyticsManager {

    /**
     * Volatile so that the double-checked lock in init publishes a fully built instance to other
     * threads.
     */
    private static volatile AnalyticsManager instance;

    @NonNull
    private final FirebaseAnalytics firebaseAnalytics;

    @NonNull
    private final AnalyticsTracker tracker;

    private AnalyticsManager(@NonNull Application application) {

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        this.tracker = new AnalyticsTracker(application, firebaseAnalytics);

        // Report fragments with state 106 as the current screen
        LifecycleManager.getInstance()
                .getFragmentEvents()
                .filter(fragmentStateEvent -> fragmentStateEvent.state == 106)
                .map(fragmentStateEvent -> fragmentStateEvent.fragment.getClass().getSimpleName())
                .doOnNext(this::logScreen)
                .doOnError(throwable -> {
                    // doOnError runs on every upstream failure, so each error that the retry below
                    // resubscribes after is also logged.
                    AppLogger.errorWithThrowable("ANALYTICS", "Error on Firebase lifecycle tracking", throwable);
                })
                .retry(5L)
                .subscribe();

    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public static void init(Application application) {
        // Skips the lock once an instance exists; later calls with another Application are
        // ignored.
        if (instance != null) {
            return;
        }
        synchronized (AnalyticsManager.class) {
            if (instance == null) {
                instance = new AnalyticsManager(application);
            }
        }
    }

    /**
     * The activity is read on each call, so the screen is attributed to whichever activity the
     * lifecycle manager holds at that moment.
     */
    private void logScreen(String screenName) {
        FragmentActivity activity = LifecycleManager.getInstance().getFragmentActivity();
        firebaseAnalytics.setCurrentScreen(
                activity,
                screenName,
                screenName);
    }

    @NonNull
    public AnalyticsTracker getTracker() {
        return tracker;
    }

    @NonNull
    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

}
