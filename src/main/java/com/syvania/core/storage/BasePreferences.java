/*
 * Base for typed preference stores: one app-private SharedPreferences file, named by the subclass,
 * is opened once and wrapped by RxSharedPreferences, and subclasses use the protected helpers to
 * read, write or observe keys in it.
 */
package com.syvania.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import io.reactivex.Observable;

/**
 * Reads go straight to SharedPreferences. The set* methods write through the Rx wrapper, while
 * the commit* methods write synchronously.
 */
public class BasePreferences {
    private final SharedPreferences prefs;
    /**
     * Wraps the same prefs instance, so writes through either field are seen by reads through the
     * other.
     */
    private final RxSharedPreferences store;

    public BasePreferences(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        store = RxSharedPreferences.create(prefs);
    }

    /**
     * Emits the stored value, or defaultValue when the key is absent, and then each later change
     * to that key.
     */
    protected Observable<String> observeString(String key, String defaultValue) {
        return store.getString(key, defaultValue).asObservable();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    protected int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    protected long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    protected void setInt(String key, int value) {
        store.getInteger(key).set(value);
    }

    protected void setLong(String key, long value) {
        store.getLong(key).set(value);
    }

    protected void setString(String key, String value) {
        store.getString(key).set(value);
    }

    protected void setBoolean(String key, boolean value) {
        store.getBoolean(key).set(value);
    }

    /**
     * commit writes to disk before returning, on the calling thread, so the value is persisted by
     * the time the caller continues.
     */
    protected void commitInt(String key, int value) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    protected void commitLong(String key, long value) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }
}
