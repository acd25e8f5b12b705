/*
 * Bundles a media file with its x and y scale factors and rotation as a Parcelable. The file is
 * written inline by its own writeToParcel and read back through MediaFile.CREATOR, followed by the
 * three floats, so reading must consume fields in the same order as writing.
 */
package io.meltelor.media.model

import android.os.Parcel
import android.os.Parcelable

class ImportModificationParams(
    val mediaFile: MediaFile,
    var scaleX: Float,
    var rotation: Float,
    var scaleY: Float
) : Parcelable {

    /**
     * Identity settings: scale 1 on both axes and zero rotation.
     */
    constructor(mediaFile: MediaFile)
            : this(mediaFile, 1f, 0f, 1f)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        mediaFile.writeToParcel(out, flags)
        out.writeFloat(scaleX)
        out.writeFloat(rotation)
        out.writeFloat(scaleY)
    }

    class ParamsCreator : Parcelable.Creator<ImportModificationParams> {
        override fun createFromParcel(parcel: Parcel): ImportModificationParams {
            return ImportModificationParams(
                MediaFile.CREATOR.createFromParcel(parcel),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<ImportModificationParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImportModificationParams> = ParamsCreator()
    }
}
