package io.meltelor.spectr.mapper

import io.meltelor.spectr.dto.PresetMetaDto
import io.meltelor.spectr.model.PresetMeta

/**
 * The free flag on each preset comes from the recent flag, not from anything in the DTO.
 */
class PresetMetaMapper(private val recent: Boolean) {
    fun toPresetMeta(dto: PresetMetaDto): PresetMeta {
        return PresetMeta(
            id = dto.id,
            name = dto.name,
            bundleId = dto.bundleId,
            lut = dto.lut ?: "",
            picBefore = dto.picBefore,
            picAfter = dto.picAfter,
            free = recent,
        )
    }
}
