/*
 * Pairs a value with its storage time; it stays available for twelve hours.
 */
package cn.lanvavik.adatafintech.data.service

import java.io.Serializable

data class CacheEntry<T>(val time: Long, val value: T) : Serializable {

    val isAvailable: Boolean
        get() = System.currentTimeMillis() - time < 1000 * 60 * 60 * 12
}
