/*
 * A listed company passed between screens as a Parcelable. Its constructor takes the raw field
 * names and exposes them under shorter property names, and it carries its Category nested in the
 * same parcel.
 */
package cn.lanvavik.adatafintech.data.dto

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable only: Anko puts Serializable extras first, and the screens read it back with
 * getParcelableExtra.
 */
class Company(
        self_id: String,
        short_name: String,
        stock_name: String,
        stock_code: String,
        fcategory: Category) : Parcelable {

    val id = self_id
    val name = short_name
    val stockName = stock_name
    val code = stock_code
    val category = fcategory

    /**
     * Must read in the same order writeToParcel writes: four strings, then the Category through
     * its CREATOR and class loader. Any null read throws.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readParcelable<Category>(Category::class.java.classLoader)!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(stockName)
        dest.writeString(code)
        // The flags pass through to the nested Category.
        dest.writeParcelable(category, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Company> = object : Parcelable.Creator<Company> {
            override fun createFromParcel(source: Parcel): Company = Company(source)
            override fun newArray(size: Int): Array<Company?> = arrayOfNulls(size)
        }
    }
}
