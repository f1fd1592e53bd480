/*
 * Holds an authorized company record parsed from JSON by Gson, with SerializedName mapping
 * snake_case keys onto properties, and lets it pass between Android components as a Parcelable or
 * a Java Serializable. Parcel support is hand-written: writeToParcel emits twelve strings, three
 * booleans as bytes, then two strings, and the secondary constructor reads them back in that same
 * sequence, so both must change together.
 */
package cn.lanvavik.adatafintech.data.dto

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

import java.io.Serializable

/**
 * 授权公司信息
 */
data class AuthCom(
    var id: String,

    @SerializedName("user_id")
    var userId: String,

    @SerializedName("identification_type")
    var identifyType: String,

    var card: String,

    var realname: String,

    @SerializedName("company_id")
    var companyId: String,

    @SerializedName("company_name")
    var companyName: String,

    @SerializedName("company_short_name")
    var companyShortName: String,

    @SerializedName("company_code")
    var companyCode: String,

    @SerializedName("company_logo")
    var companyLogo: String,

    var position: String,

    var status: String,

    @SerializedName("is_administrator")
    var isAdmin: Boolean,

    @SerializedName("has_administrator")
    var hasAdmin: Boolean,

    @SerializedName("is_me_following_this_company")
    var isMeFollowing: Boolean,

    @SerializedName("handle_content")
    var handleContent: String,

    @SerializedName("handle_time")
    var handleTime: String
) : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthCom> = object : Parcelable.Creator<AuthCom> {
            override fun createFromParcel(source: Parcel): AuthCom = AuthCom(source)
            override fun newArray(size: Int): Array<AuthCom?> = arrayOfNulls(size)
        }
    }

    /**
     * Each read takes the next value written by writeToParcel, so adding or moving a field on only
     * one side shifts every later value, and the !! assertions throw if a string slot holds null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        1.toByte() == source.readByte(),
        1.toByte() == source.readByte(),
        1.toByte() == source.readByte(),
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    // Fields left null by Gson are written as empty strings
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // The safe calls make the whole method write nothing when dest is null.
        dest?.writeString(id ?: "")
        dest?.writeString(userId ?: "")
        dest?.writeString(identifyType ?: "")
        dest?.writeString(card ?: "")
        dest?.writeString(realname ?: "")
        dest?.writeString(companyId ?: "")
        dest?.writeString(companyName ?: "")
        dest?.writeString(companyShortName ?: "")
        dest?.writeString(companyCode ?: "")
        dest?.writeString(companyLogo ?: "")
        dest?.writeString(position ?: "")
        dest?.writeString(status ?: "")
        // Booleans are written as 1 or 0, and the constructor treats only byte 1 as true, so a
        // true isAdmin is written as 1 and read back as true.
        dest?.writeByte((if (isAdmin) 1 else 0).toByte())
        dest?.writeByte((if (hasAdmin) 1 else 0).toByte())
        dest?.writeByte((if (isMeFollowing) 1 else 0).toByte())
        dest?.writeString(handleContent ?: "")
        dest?.writeString(handleTime ?: "")
    }
}
