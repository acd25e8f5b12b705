/*
 * Copies a PresetDto field for field into a Preset, with no defaults or conversions.
 */
package io.meltelor.spectr.mapper

import io.meltelor.spectr.dto.PresetDto
import io.meltelor.spectr.model.Preset

class PresetMapper {
    fun toPreset(dto: PresetDto): Preset {
        return Preset(
            id = dto.id,
            name = dto.name,
            bundleId = dto.bundleId,
            url = dto.url,
        )
    }
}
