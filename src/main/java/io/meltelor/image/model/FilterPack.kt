/*
 * A named bundle ordered by bundleId alone, so name never affects compareTo.
 */
package io.meltelor.image.model

data class FilterPack(
    val name: String,
    val bundleId: Int
) : Comparable<FilterPack> {
    override fun compareTo(other: FilterPack): Int = bundleId.compareTo(other.bundleId)
}
