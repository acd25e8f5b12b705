/*
 * Carries one bundle as decoded by Gson, with its nested preset metadata; BundleMapper converts it
 * into a Bundle.
 */
package io.meltelor.spectr.dto

import com.google.gson.annotations.SerializedName

/**
 * BundleMapper treats only free == 1 as a free bundle.
 */
data class BundleDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("tags") val tags: String,
    @SerializedName("price") val price: Float?,
    @SerializedName("sku") val sku: String?,
    @SerializedName("date") val date: String?,
    @SerializedName("presets") val presets: List<PresetMetaDto>,
    @SerializedName("free") val free: Int,
    @SerializedName("position") val position: Int,
    @SerializedName("cover") val cover: String?,
)
