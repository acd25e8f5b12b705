/*
 * Holds discount promo settings, with start and end as epoch milliseconds; the companion hands out
 * one shared disabled default.
 */
package io.meltelor.spectr.promo.discount.config

data class DiscountPromoConfig(
  val enabled: Boolean,
  val start: Long,
  val end: Long,
  val discountId: String,
  val resource: String
) {
  companion object DiscountConfigProvider {
    private val default = DiscountPromoConfig(false, 0, 0, "", "")
    fun get() = default
  }
}
