/*
 * Groups promo slides with a start value and a swap delay.
 */
package io.meltelor.spectr.model

data class PromoSubscriptions(val start: Int, val swapDelay: Int, val resources: List<PromoSubscriptionSlide>)
