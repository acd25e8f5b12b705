package io.meltelor.spectr

import com.syvania.core.log.TaggedLogger

/**
 * Every message logged through this object carries the tag "SPECTR".
 */
object SpectrLog : TaggedLogger("SPECTR") {
    /** A message from one part of the app, prefixed with that part's tag. */
    fun debug(tag: String, message: String) = debug("[$tag] $message")
}
