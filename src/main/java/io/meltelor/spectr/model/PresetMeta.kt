/*
 * Stores preset metadata as a Room entity and passes it between Android components as a
 * Parcelable. Only the seven constructor values are parceled, in one fixed order. The three
 * mutable flags in the body are not parceled, so a copy rebuilt from a Parcel starts with their
 * defaults.
 */
package io.meltelor.spectr.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PresetMeta(

    @PrimaryKey
    val id: Int,
    val name: String,
    val bundleId: Int,
    val lut: String,
    val picBefore: String,
    val picAfter: String,
    val free: Boolean

) : Parcelable {

    var notified = false

    var userGet = false

    var userUsed = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PresetMeta> = object : Parcelable.Creator<PresetMeta> {
            // Reads values in exactly the order writeToParcel writes them, so adding or reordering
            // a field means changing both sides.
            override fun createFromParcel(source: Parcel) = PresetMeta(
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt() != 0
            )
            override fun newArray(size: Int): Array<PresetMeta?> = arrayOfNulls(size)
        }

    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeInt(bundleId)
        writeString(lut)
        writeString(picBefore)
        writeString(picAfter)
        // The Boolean travels as an int, and on reading any nonzero value counts as true.
        writeInt((if (free) 1 else 0))
    }

    /**
     * For example, id 90001 counts as recent and 90000 does not.
     */
    val isRecent get() = id > 90000
}
