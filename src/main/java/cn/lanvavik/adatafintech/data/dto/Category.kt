/*
 * A news category that can travel in Intents either as a Parcelable or as a Serializable; its list
 * response arrives wrapped in PageData.
 */
package cn.lanvavik.adatafintech.data.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Category(
        val id: String,
        val name: String) : Parcelable, Serializable {

    /**
     * Reads the fields in the order writeToParcel writes them, and a null string throws.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel): Category = Category(source)
            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }

        /**
         * Wraps the "data" array of a category list response.
         */
        data class PageData(
                @SerializedName("data") var data: List<Category>
        )
    }
}
