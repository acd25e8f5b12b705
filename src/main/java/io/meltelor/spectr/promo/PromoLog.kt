/*
 * Logger whose messages carry the PROMO tag.
 */
package io.meltelor.spectr.promo

import com.syvania.core.log.TaggedLogger

internal object PromoLog : TaggedLogger("PROMO")
