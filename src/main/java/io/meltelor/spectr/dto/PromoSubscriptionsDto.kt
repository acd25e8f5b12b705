/*
 * Promo settings decoded by Gson; the JSON keys swap_delay and res differ from the property names.
 */
package io.meltelor.spectr.dto

import com.google.gson.annotations.SerializedName

data class PromoSubscriptionsDto(
    @SerializedName("start") val start: Int,
    @SerializedName("swap_delay") val swapDelay: Int,
    @SerializedName("res") val resources: List<PromoSubscriptionSlideDto>,
)
