/*
 * Mutable event where what selects the meaning; msg and data default to null.
 */
package cn.lanvavik.adatafintech.event

data class WebViewEvent(var what: Int, var msg: String?= null, var data: Any? = null)
