/*
 * Runs one-time startup work from a content provider's onCreate: it takes the application object,
 * sets up the lifecycle manager singleton with it, then obtains the instance id provider for it.
 * Every query, insert, update, delete and type call is a no-op that returns null or zero.
 */
package com.syvania.core;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvania.core.identity.InstanceIdProvider;
import com.syvania.core.lifecycle.LifecycleManager;

public class Initializer extends ContentProvider {

    /*
    we initialize the low-level environment of our lifecycle structures here.
     */
    @Override
    public boolean onCreate() {
        // The cast assumes the application context is an Application; any other context type would
        // throw ClassCastException here.
        Application application = (Application) getContext().getApplicationContext();
        LifecycleManager.init(application);
        InstanceIdProvider.getInstance(application);
        // Returning true reports to the system that the provider loaded successfully.
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Zero means no rows were deleted.
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
