/*
 * Describes one media item with its store id, paths, timestamp, type strings and content Uri, and
 * marks itself as the file kind of MediaItem. It is Parcelable: writeToParcel emits the fields in
 * a fixed sequence, and MediaFileCreator reads them back in that same sequence, passing each to
 * the constructor by name.
 */
package io.meltelor.media.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Class representing any type of media file
 */
data class MediaFile(
    val id: Long,
    var dataPath: String = "",
    val dateAdded: Long,
    val mediaType: String,
    val mimeType: String,
    val title: String,
    var thumbFile: String = "",
    var internalStoragePath: String? = null,
    val uri: Uri
) : MediaItem, Parcelable {

    override val type = MediaItem.MEDIA_FILE

    /**
     * Exact, case-sensitive match, so a mediaType of "video" or "Image" yields false.
     */
    val isImage: Boolean
        get() = mediaType == "image"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(dataPath)
        out.writeLong(dateAdded)
        out.writeString(mediaType)
        out.writeString(mimeType)
        out.writeString(title)
        out.writeString(thumbFile)
        out.writeString(internalStoragePath)
        out.writeParcelable(uri, flags)
    }

    class MediaFileCreator : Parcelable.Creator<MediaFile> {
        /**
         * The non-null assertions mean every string except internalStoragePath must have been
         * written non-null; the Uri is read with this class's loader.
         */
        override fun createFromParcel(parcel: Parcel): MediaFile {
            return MediaFile(
                id = parcel.readLong(),
                dataPath = parcel.readString()!!,
                dateAdded = parcel.readLong(),
                mediaType = parcel.readString()!!,
                mimeType = parcel.readString()!!,
                title = parcel.readString()!!,
                thumbFile = parcel.readString()!!,
                internalStoragePath = parcel.readString(),
                uri = parcel.readParcelable(MediaFile::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<MediaFile?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaFile> = MediaFileCreator()
    }
}
