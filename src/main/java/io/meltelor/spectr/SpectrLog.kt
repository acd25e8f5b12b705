package io.meltelor.spectr

import com.syvania.core.log.TaggedLogger

/**
 * Every message logged through this object carries the tag "SPECTR".
 */
object SpectrLog : TaggedLogger("SPECTR")
