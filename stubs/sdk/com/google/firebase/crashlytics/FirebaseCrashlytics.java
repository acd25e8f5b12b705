package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stands in for Firebase Crashlytics' FirebaseCrashlytics (com.google.firebase:firebase-crashlytics),
 * members the app calls only. There is no report server here: breadcrumbs, user id and recorded
 * exceptions go to the log under the tag "Crashlytics".
 */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "User id: " + identifier);
    }

    public void sendUnsentReports() {
        Log.i(TAG, "No report server: nothing sent");
    }
}
