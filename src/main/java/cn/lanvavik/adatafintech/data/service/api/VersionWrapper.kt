/*
 * Wraps an optional Version payload with a numeric code and an optional message.
 */
package cn.lanvavik.adatafintech.data.service.api

data class VersionWrapper(
        val code: Int,
        val msg: String?,
        val data: Version?
)
