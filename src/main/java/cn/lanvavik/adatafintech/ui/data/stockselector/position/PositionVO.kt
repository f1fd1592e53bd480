/*
 * Holds a name with six float values and makes it an Android Parcelable: writeToParcel writes the
 * name then the six floats, and CREATOR rebuilds an instance through the Parcel constructor in the
 * same order.
 */
package cn.lanvavik.adatafintech.ui.data.stockselector.position

import android.os.Parcel
import android.os.Parcelable

data class PositionVO(
    var name: String,
    var selectPosition: Float = 0f,
    var suggestPosition: Float = 0f,
    var zyd: Float = 0f,
    var zsd: Float = 0f,
    var ylgl: Float = 0f,
    var yqsy: Float = 0f
) : Parcelable {
    /**
     * Reads must follow the write order exactly, or values land in the wrong fields; a null name
     * throws here.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat()
    )

    override fun describeContents() = 0

    /**
     * A null dest writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(name)
        dest?.writeFloat(selectPosition)
        dest?.writeFloat(suggestPosition)
        dest?.writeFloat(zyd)
        dest?.writeFloat(zsd)
        dest?.writeFloat(ylgl)
        dest?.writeFloat(yqsy)
    }

    companion object {
        /**
         * Android looks this up as a static field named CREATOR.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PositionVO> = object : Parcelable.Creator<PositionVO> {
            override fun createFromParcel(source: Parcel): PositionVO = PositionVO(source)
            override fun newArray(size: Int): Array<PositionVO?> = arrayOfNulls(size)
        }
    }
}
