/*
 * Describes a bundle row stored by Room and carries it between Android components as a Parcel.
 * writeToParcel writes the fields in declaration order, and CREATOR reads them back in that same
 * order and with the same types, so a new field must be added to both. The presets list and the
 * derived flags are part of neither the table nor the parcel.
 */
package io.meltelor.spectr.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Calendar

@Entity(indices = [Index("id", unique = true)])
data class Bundle(
    @PrimaryKey
    val id: Int,
    val name: String,
    val tags: String,
    val price: Float,
    val date: Calendar,
    val sku: String,
    @BundleState
    val state: Int = BundleState.DEFAULT,
    @BundleType
    val type: Int = BundleType.PAID,
    val position: Int,
    val cover: String
) : Parcelable {

    /**
     * Neither stored by Room nor written to the parcel, so a Bundle rebuilt by CREATOR starts with
     * an empty list.
     */
    @Ignore
    var presets: List<PresetMeta> = ArrayList()

    /**
     * Computed once from type at construction, and type is a val, so the flags cannot drift.
     */
    @Ignore
    val isPaid = type == BundleType.PAID

    @Ignore
    val isFree = type == BundleType.FREE

    @Ignore
    val isRecent = type == BundleType.RECENT

    @Ignore
    val hasCover = cover.isNotEmpty()

    /**
     * Matches on id and name only, so any Bundle with id -1 and name "empty" counts as the
     * sentinel.
     */
    fun isEmpty() = id == -1 && name == "empty"

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        out.writeString(tags)
        out.writeFloat(price)
        out.writeSerializable(date)
        out.writeString(sku)
        out.writeInt(state)
        out.writeInt(type)
        out.writeInt(position)
        out.writeString(cover)
    }

    companion object {

        /**
         * Sentinel: its type is FREE, not the constructor default PAID.
         */
        fun empty() = Bundle(-1, "empty", "", 0f, Calendar.getInstance(),
            "", BundleState.DEFAULT, BundleType.FREE, 0, "")

        @JvmField
        val CREATOR: Parcelable.Creator<Bundle> = object: Parcelable.Creator<Bundle>
        {
            override fun createFromParcel(parcel: Parcel): Bundle
            {
                with(parcel) {
                    // Reads follow writeToParcel's order. State and type come back as raw Ints,
                    // with no check against the annotation constants.
                    return Bundle(
                        readInt(),
                        readString(),
                        readString(),
                        readFloat(),
                        readSerializable() as Calendar,
                        readString(),
                        readInt(),
                        readInt(),
                        readInt(),
                        readString()
                    )
                }
            }
            override fun newArray(size: Int) = arrayOfNulls<Bundle?>(size)
        }
    }
}
