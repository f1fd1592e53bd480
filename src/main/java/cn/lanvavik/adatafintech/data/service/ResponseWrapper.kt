/*
 * API response envelope; unwrap treats a nonzero code as failure.
 */
package cn.lanvavik.adatafintech.data.service

data class ResponseWrapper<out T>(val code: Int, val msg: String, val data: T)
