/*
 * Logger object that tags every billing message with "Billing".
 */
package app.billing

import com.syvania.core.log.TaggedLogger

object BillingLogger: TaggedLogger("Billing")
