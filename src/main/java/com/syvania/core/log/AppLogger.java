/*
 * Thin wrappers over android.util.Log that send every message under one fixed tag and put the
 * caller's tag in brackets before the text. The *Format variants first expand a String.format
 * pattern with the given arguments.
 */
package com.syvania.core.log;

import android.util.Log;

import java.util.Locale;

public class AppLogger {
    private static final String TAG = "Meltelor";

    public static void debug(String tag, String message) {
        Log.d(TAG, formatTag(tag, message));
    }

    public static void debugFormat(String tag, String message, Object... args) {
        Log.d(TAG, formatTag(tag, format(message, args)));
    }

    public static void error(String tag, String message) {
        Log.e(TAG, formatTag(tag, message));
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        Log.e(TAG, formatTag(tag, message), throwable);
    }

    public static void errorFormat(String tag, String message, Object... args) {
        Log.e(TAG, formatTag(tag, format(message, args)));
    }

    /**
     * Locale.ENGLISH keeps digits and decimal separators the same whatever the device locale; a
     * pattern that doesn't match its arguments throws from String.format.
     */
    private static String format(String message, Object... args) {
        return String.format(Locale.ENGLISH, message, args);
    }

    /**
     * The message is passed as a %s argument, so percent signs in it print as they are: tag
     * LIFECYCLE and message App session: 3 give [LIFECYCLE] App session: 3.
     */
    private static String formatTag(String tag, String message) {
        return String.format(Locale.ENGLISH, "[%s] %s", tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(TAG, formatTag(tag, message));
    }

    public static void infoFormat(String tag, String message, Object... args) {
        Log.i(TAG, formatTag(tag, format(message, args)));
    }

    public static void verbose(String tag, String message) {
        Log.v(TAG, formatTag(tag, message));
    }

    public static void verboseFormat(String tag, String message, Object... args) {
        Log.v(TAG, formatTag(tag, format(message, args)));
    }
}
