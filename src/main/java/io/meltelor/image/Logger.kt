/*
 * A TaggedLogger whose tag is ImageEditor, for this module's log output.
 */
package io.meltelor.image

import com.syvania.core.log.TaggedLogger

object Logger : TaggedLogger("ImageEditor")
