/*
 * Holds one filter's catalogue data and passes it between Android components as a Parcelable.
 * writeToParcel and CREATOR must write and read the same seven fields in the same order, or every
 * later field is misread.
 */
package io.meltelor.image.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

data class Filter(
    val id: Int,
    val name: String,
    val bundleId: Int,
    val bundleName: String,
    val premium: Boolean = true,
    val lutUrl: String = "",
    @DrawableRes val lutRes: Int = 0
) : Parcelable {
    /**
     * True when no drawable resource is set, whatever lutUrl holds.
     */
    val hasNoLut get() = lutRes == 0
    val isNoFilter get() = name == "NO FILTER"
    val isPremium get() = premium

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        out.writeInt(bundleId)
        out.writeString(bundleName)
        // The flag travels as an Int, 1 or 0, and is read back as "not 0".
        out.writeInt(if (premium) 1 else 0)
        out.writeString(lutUrl)
        out.writeInt(lutRes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Filter> = object : Parcelable.Creator<Filter> {
            override fun createFromParcel(parcel: Parcel): Filter = Filter(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt()
            )

            override fun newArray(size: Int): Array<Filter?> = arrayOfNulls(size)
        }
    }
}
