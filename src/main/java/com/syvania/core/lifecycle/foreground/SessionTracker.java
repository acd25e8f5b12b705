package com.syvania.core.lifecycle.foreground;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvania.core.lifecycle.activity.ActivityLifecycleTracker;
import com.syvania.core.lifecycle.app.SessionPreferences;
import com.syvania.core.log.AppLogger;

import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

/**
 * Turns foreground (201) and background (202) events into numbered sessions that are persisted and
 * emitted to subscribers.
 */
public class SessionTracker {
    // Total time until the session ends after the app is background
    private static final long SESSION_TIMEOUT = 10 * 1000L; // 10 seconds

    @NonNull
    private final SessionPreferences preferences;
    @NonNull
    private final BehaviorSubject<Session> sessionSubject;
    @Nullable
    private Session currentSession;

    public SessionTracker(@NonNull SessionPreferences preferences, @NonNull ActivityLifecycleTracker activityTracker) {
        this.preferences = preferences;
        this.sessionSubject = BehaviorSubject.create();
        activityTracker.getForegroundEvents()
                .doOnNext(this::onAppStateChanged)
                .subscribe();
    }

    @NonNull
    public BehaviorSubject<Session> getSessionSubject() {
        return sessionSubject;
    }

    @Nullable
    public Session getCurrentSession() {
        return currentSession;
    }

    private void onAppStateChanged(int state) {
        switch (state) {
            case 201: {
                AppLogger.debug("LIFECYCLE", "App foreground. Session start");
                // Simple heuristic to track session
                // If last background event was less than SESSION_TIMEOUT ago we consider it to be in a same session
                // otherwise starts new session
                long timeFromLastEvent = System.currentTimeMillis() - preferences.getLastSessionEnd();
                int counter = preferences.getSessionCounter();
                // A return within 10 seconds of the last background keeps the stored counter and
                // start. On first launch the last end is 0, so the gap is always larger and a new
                // session starts.
                if (timeFromLastEvent > SESSION_TIMEOUT) {
                    counter = preferences.incrementSessionCounter();
                    preferences.setLastSessionStart(System.currentTimeMillis());
                }
                AppLogger.info("LIFECYCLE", "App session: " + counter);
                // The session object counts from this foreground, so a background adds only the
                // time since.
                currentSession = Session.create(counter, System.currentTimeMillis());
                sessionSubject.onNext(currentSession);
                break;
            }
            case 202: {
                AppLogger.debug("LIFECYCLE", "App background. Session may be stopped");
                // save session end
                preferences.setLastSessionEnd(System.currentTimeMillis());
                // A background event can come before any foreground event in this process, so the
                // session is rebuilt from the stored counter and start.
                if (currentSession == null) {
                    currentSession = Session.create(preferences.getSessionCounter(),
                            preferences.getLastSessionStart());
                }
                currentSession.setState(-1);
                // Adds the time since the last foreground to the stored running total.
                long totalTime = preferences.getTotalSessionDuration() + currentSession.elapsedMillis();
                AppLogger.info("LIFECYCLE", "Total app session time: " +
                        TimeUnit.MILLISECONDS.toSeconds(totalTime) + " second(s)");
                preferences.setTotalSessionDuration(totalTime);
                sessionSubject.onNext(currentSession);
                break;
            }
            default:
                // other events are ignored
        }
    }
}
