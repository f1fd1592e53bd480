/*
 * Contact record holding a name, a phone number and whether the contact is registered.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

data class Contacts(
    //联系人
    var name: String,
    var phone: String,
    @SerializedName("is_registered") var isRegistered: Boolean
)
