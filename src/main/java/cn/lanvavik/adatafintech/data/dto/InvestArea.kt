/*
 * Carries an investment area's id and name between Android components as a Parcelable, and through
 * Java serialization.
 */
package cn.lanvavik.adatafintech.data.dto

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class InvestArea(
        var id: String,
        var name: String) : Parcelable, Serializable {
    /**
     * Reads id, then name, in the same order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(name)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field Android looks up when rebuilding instances
         * from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InvestArea> = object : Parcelable.Creator<InvestArea> {
            override fun createFromParcel(source: Parcel): InvestArea = InvestArea(source)
            override fun newArray(size: Int): Array<InvestArea?> = arrayOfNulls(size)
        }
    }
}
