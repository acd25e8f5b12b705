/*
 * Gson-mapped shape of the discount promo JSON, with dates kept as raw strings until
 * DiscountConfigMapper parses them into milliseconds.
 */
package io.meltelor.spectr.promo.discount.config

import com.google.gson.annotations.SerializedName

data class DiscountPromoConfigDto(
  @SerializedName("enabled") val enabled: Boolean,
  @SerializedName("start_date") val start: String,
  @SerializedName("end_date") val end: String,
  @SerializedName("discount_id") val discountId: String,
  @SerializedName("resource") val resource: String
)
