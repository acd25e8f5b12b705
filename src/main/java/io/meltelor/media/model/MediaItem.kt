package io.meltelor.media.model

/**
 * The type value tells folders and files apart when they share a list.
 */
interface MediaItem {
    val type: Int

    companion object {
        /**
         * Represents a normal media folder or parent of one, e.g. combination of folders
         */
        const val MEDIA_FOLDER = 0

        /**
         * Represents any media file
         */
        const val MEDIA_FILE = 1
    }
}
