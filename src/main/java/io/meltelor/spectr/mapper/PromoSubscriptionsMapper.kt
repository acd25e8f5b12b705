/*
 * Converts a PromoSubscriptionsDto into PromoSubscriptions, copying start and swapDelay and
 * mapping the slides through PromoSubscriptionSlideMapper.
 */
package io.meltelor.spectr.mapper

import io.meltelor.spectr.dto.PromoSubscriptionsDto
import io.meltelor.spectr.model.PromoSubscriptions

class PromoSubscriptionsMapper {
    fun toPromoSubscriptions(dto: PromoSubscriptionsDto): PromoSubscriptions {
        // Slide order is kept, and an empty res gives an empty mutable list.
        val promoSubscriptionSlideMapper = PromoSubscriptionSlideMapper()
        return PromoSubscriptions(
            start = dto.start,
            swapDelay = dto.swapDelay,
            resources = dto.resources.map { promoSubscriptionSlideMapper.toPromoSubscriptionSlide(it) }.toMutableList(),
        )
    }
}
