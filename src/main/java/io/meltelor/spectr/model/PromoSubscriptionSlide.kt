/*
 * Pairs a before value with an after value for one promo slide.
 */
package io.meltelor.spectr.model

data class PromoSubscriptionSlide(val before: String, val after: String)
