package com.syvania.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import c.a.a.a.g_2;

import e.b.q;

/**
 * Reads go straight to SharedPreferences. The set* methods write through the g_2 wrapper, while
 * the commit* methods write synchronously.
 */
public class BasePreferences {
    private final SharedPreferences prefs;
    private final g_2 store;

    public BasePreferences(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Wraps the same SharedPreferences instance, so values written by either path can be read
        // by the other.
        store = g_2.a(prefs);
    }

    protected q<String> observeString(String key, String defaultValue) {
        return store.i(key, defaultValue).a();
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
        store.d(key).set(value);
    }

    protected void setLong(String key, long value) {
        store.f(key).set(value);
    }

    protected void setString(String key, String value) {
        store.h(key).set(value);
    }

    protected void setBoolean(String key, boolean value) {
        store.b(key).set(value);
    }

    protected void commitInt(String key, int value) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        // Blocks until the value is on disk; the boolean result of the commit is ignored.
        edit.commit();
    }

    protected void commitLong(String key, long value) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }
}
