/*
 * One promo slide as a before and after pair, decoded by Gson.
 */
package io.meltelor.spectr.dto

import com.google.gson.annotations.SerializedName

data class PromoSubscriptionSlideDto(
    @SerializedName("before") val before: String,
    @SerializedName("after") val after: String,
)
