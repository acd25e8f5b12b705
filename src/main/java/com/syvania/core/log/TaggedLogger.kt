/*
 * Sends debug, error, info, verbose and warning messages to android.util.Log under the tag given
 * to the constructor. The *Format variants build the text with String.format before passing it on,
 * and warn can append an optional value.
 */
package com.syvania.core.log

import android.util.Log
import java.util.Locale

/**
 * A logger decorator that allows you to set the tag once instead of on every invocation.
 */
abstract class TaggedLogger(private val tag: String) {

    private fun format(format: String, vararg args: Any): String {
        // A fixed English locale keeps numbers formatted the same on every device; for example
        // debugFormat("%d items", 3) logs "3 items". A pattern that does not match its args throws
        // an IllegalFormatException.
        return String.format(Locale.ENGLISH, format, *args)
    }

    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun debugFormat(message: String, vararg args: Any) {
        Log.d(tag, format(message, *args))
    }

    fun error(message: String) {
        Log.e(tag, message)
    }

    fun errorWithCause(message: String, cause: Throwable) {
        Log.e(tag, message, cause)
    }

    fun errorFormat(message: String, vararg args: Any) {
        Log.e(tag, format(message, *args))
    }

    fun info(message: String) {
        Log.i(tag, message)
    }

    fun infoFormat(message: String, vararg args: Any) {
        Log.i(tag, format(message, *args))
    }

    fun verbose(message: String) {
        Log.v(tag, message)
    }

    fun verboseFormat(message: String, vararg args: Any) {
        Log.v(tag, format(message, *args))
    }

    /**
     * The value, when given, is appended to the message.
     */
    fun warn(message: String, value: Any? = null) {
        // For example warn("retry", 3) logs "retry: 3"; a null value logs the message alone.
        Log.w(tag, if (value == null) message else "$message: $value")
    }

    /**
     * Overload of error that delegates to errorWithCause.
     */
    fun error(message: String, cause: Throwable) = errorWithCause(message, cause)
}
