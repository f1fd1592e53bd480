/*
 * Describes one investment case. Gson fills it from keys such as company_name, money and
 * description, and it travels between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel must keep the same order of the five strings.
 */
package cn.lanvavik.adatafintech.data.dto

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InvestCase(
        var id: String,
        @SerializedName("company_name") var company: String,
        var time: String,
        @SerializedName("money") var scope: String,
        @SerializedName("description") var detail: String) : Parcelable {
    /**
     * The reads map by position to id, company, time, scope and detail. Because all five are
     * strings, a mismatched order would swap fields without failing.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * If dest is null, every call is skipped and nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(company)
        dest?.writeString(time)
        dest?.writeString(scope)
        dest?.writeString(detail)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InvestCase> = object : Parcelable.Creator<InvestCase> {
            override fun createFromParcel(source: Parcel): InvestCase = InvestCase(source)
            override fun newArray(size: Int): Array<InvestCase?> = arrayOfNulls(size)
        }
    }
}
