/*
 * Preset metadata nested inside BundleDto; PresetMetaMapper replaces a null lut with an empty
 * string and sets free itself.
 */
package io.meltelor.spectr.dto

import com.google.gson.annotations.SerializedName

data class PresetMetaDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("bundleId") val bundleId: Int,
    @SerializedName("lut") val lut: String?,
    @SerializedName("picBefore") val picBefore: String,
    @SerializedName("picAfter") val picAfter: String,
)
