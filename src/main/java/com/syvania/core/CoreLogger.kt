/*
 * Shared logger object, built on TaggedLogger with the tag string Core.
 */
package com.syvania.core

import com.syvania.core.log.TaggedLogger

object CoreLogger : TaggedLogger("Core")
