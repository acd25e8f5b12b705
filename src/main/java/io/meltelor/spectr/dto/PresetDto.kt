/*
 * Carries one preset decoded by Gson; PresetMapper copies every field unchanged into a Preset.
 */
package io.meltelor.spectr.dto

import com.google.gson.annotations.SerializedName

data class PresetDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("bundleId") val bundleId: Int,
    @SerializedName("url") val url: String,
)
