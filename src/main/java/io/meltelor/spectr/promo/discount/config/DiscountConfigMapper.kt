/*
 * Converts the Gson-parsed promo DTO into the domain config, parsing its day.month.year date
 * strings into epoch milliseconds in the device's default time zone.
 */
package io.meltelor.spectr.promo.discount.config

import java.text.SimpleDateFormat
import java.util.Locale

class DiscountConfigMapper {
  private val format = SimpleDateFormat("dd.MM.yyyy", Locale.US)
  fun map(dto: DiscountPromoConfigDto): DiscountPromoConfig {
    return DiscountPromoConfig(
      enabled = dto.enabled,
      start = format.parse(dto.start).time,
      end = format.parse(dto.end).time,
      discountId = dto.discountId,
      resource = dto.resource
    )
  }
}
