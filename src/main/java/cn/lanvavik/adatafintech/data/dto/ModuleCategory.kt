/*
 * Gson-mapped, Serializable module category; is_article arrives as an Int and children may be
 * null.
 */
package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ModuleCategory(
    val id: String,
    val name: String,
    @SerializedName("is_article") val isArticle: Int,
    @SerializedName("children") val childs: List<Category>?
) : Serializable
