/*
 * Packs an investment institution's id, name, code and pinyin into an Android Parcel and back;
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package cn.lanvavik.adatafintech.data.dto

import android.os.Parcel
import android.os.Parcelable

/**
 * 投资机构
 */
data class InvestCom(
    var id: String, var name: String, var code: String, var pinyin: String
) : Parcelable {
    /**
     * Reads the four strings in declaration order; a null string throws through the non-null
     * assertion.
     */
    constructor(source: Parcel) : this(
        source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!
    )


    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null dest makes every write a no-op.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        with(dest) {
            this?.writeString(id)
            this?.writeString(name)
            this?.writeString(code)
            this?.writeString(pinyin)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InvestCom> = object : Parcelable.Creator<InvestCom> {
            override fun createFromParcel(source: Parcel): InvestCom = InvestCom(source)
            override fun newArray(size: Int): Array<InvestCom?> = arrayOfNulls(size)
        }
    }
}
