/*
 * Declares the open unchecked base exception that ApiException in this package extends.
 */
package cn.lanvavik.adatafintech.data.exception

open class Exception : RuntimeException()
