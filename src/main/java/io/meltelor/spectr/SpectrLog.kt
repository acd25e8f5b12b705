package io.meltelor.spectr

import android.util.Log
import com.syvania.core.log.TaggedLogger

/**
 * Every message logged through this object carries the tag "SPECTR".
 */
object SpectrLog : TaggedLogger("SPECTR") {

    /** This same logger, under the names its callers use. */
    val appLog: SpectrLog get() = this

    @JvmField
    val AppLog: SpectrLog = this

    fun log(message: String) = debug(message)

    fun debug(tag: String, message: String) = debug("[$tag] $message")

    fun warn(message: String) {
        Log.w("SPECTR", message)
    }

    fun error(message: String, cause: Throwable) = errorWithCause(message, cause)

    fun exception(message: String, cause: Throwable) = errorWithCause(message, cause)
}
