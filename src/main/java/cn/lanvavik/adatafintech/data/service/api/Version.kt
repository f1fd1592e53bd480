/*
 * Holds a version string, a remote-resource flag and a URL.
 */
package cn.lanvavik.adatafintech.data.service.api

data class Version(
        val version: String,
        val useRemoteResource: Boolean,
        val url: String
)
