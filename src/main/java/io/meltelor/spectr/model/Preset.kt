/*
 * Describes one preset by id, name, owning bundle id and url, and moves it between components as a
 * Parcel. writeToParcel and CREATOR handle the fields in the same order and types, so a new field
 * must be added to both.
 */
package io.meltelor.spectr.model

import android.os.Parcel
import android.os.Parcelable

data class Preset(val id: Int, val name: String, val bundleId: Int, val url: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        out.writeInt(bundleId)
        out.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Preset> = object: Parcelable.Creator<Preset>
        {
            override fun createFromParcel(parcel: Parcel): Preset
            {
                with(parcel) {
                    return Preset(
                        readInt(),
                        readString(),
                        readInt(),
                        readString()
                    )
                }
            }
            override fun newArray(size: Int) = arrayOfNulls<Preset?>(size)
        }
    }
}
