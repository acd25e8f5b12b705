package io.meltelor.media.model

/**
 * Result of importing media files. Contains info relevant to the imported files.
 */
data class ImportResult(
    val mediaFiles: MutableList<MediaFile> = ArrayList<MediaFile>(),
    /**
     * Indicate that import result contains a single (not grouped) post
     */
    var singlePost: Boolean = false
) {
    /**
     * Both flags read the list live, so they follow later additions to mediaFiles.
     */
    val isEmpty: Boolean get() = mediaFiles.isEmpty()
    val isNotEmpty: Boolean get() = mediaFiles.isNotEmpty()
}
