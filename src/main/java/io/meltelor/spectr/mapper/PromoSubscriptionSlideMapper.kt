/*
 * Copies a slide's before and after values into a PromoSubscriptionSlide; the mapper holds no
 * state, so one instance can be reused.
 */
package io.meltelor.spectr.mapper

import io.meltelor.spectr.dto.PromoSubscriptionSlideDto
import io.meltelor.spectr.model.PromoSubscriptionSlide

class PromoSubscriptionSlideMapper {
    fun toPromoSubscriptionSlide(dto: PromoSubscriptionSlideDto): PromoSubscriptionSlide {
        return PromoSubscriptionSlide(
            before = dto.before,
            after = dto.after,
        )
    }
}
