package io.meltelor.media.model

/**
 * Class representing media folder, which contains other media folders or other folders
 */
data class MediaFolder(
    val title: String,
    val count: Int
) : MediaItem {

    override val type = MediaItem.MEDIA_FOLDER

    /**
     * Same fields as the generated equals; hashCode stays consistent because it uses the same two
     * properties.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is MediaFolder) return false
        return title.equals(other.title) &&
                count.equals(other.count)
    }
}
