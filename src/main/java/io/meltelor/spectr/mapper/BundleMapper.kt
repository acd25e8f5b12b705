/*
 * Converts a BundleDto into a Bundle, filling in defaults for a missing price, sku, cover or date,
 * and maps nested presets with a PresetMetaMapper that shares this mapper's recent flag.
 */
package io.meltelor.spectr.mapper

import io.meltelor.spectr.dto.BundleDto
import io.meltelor.spectr.model.Bundle
import io.meltelor.spectr.model.BundleType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BundleMapper(private val recent: Boolean = false) {
    private fun parseDate(s: String): Calendar {
        // Expects day.month.year text such as 05.03.2021; SimpleDateFormat.parse throws
        // ParseException on text it cannot read, and that exception propagates out of toBundle.
        val date = SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(s)
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }

    /**
     * A null date becomes a Calendar at epoch millisecond 0, and a null price becomes 0f.
     */
    fun toBundle(dto: BundleDto): Bundle {
        val presetMetaMapper = PresetMetaMapper(recent)
        return Bundle(
            id = dto.id,
            name = dto.name,
            tags = dto.tags,
            price = dto.price ?: 0f,
            date = dto.date?.let { parseDate(it) } ?: Calendar.getInstance().apply { timeInMillis = 0L },
            sku = dto.sku ?: "",
            // recent mapping forces type 2; otherwise free bundles are 0 and paid ones 1
            type = if (recent) BundleType.RECENT else (if (dto.free == 1) BundleType.FREE else BundleType.PAID),
            position = dto.position,
            cover = dto.cover ?: "",
        ).apply {
            // Presets inherit this mapper's recent flag, so in recent mapping every preset is
            // free.
            presets = dto.presets.map { presetMetaMapper.toPresetMeta(it) }.toMutableList()
        }
    }
}
