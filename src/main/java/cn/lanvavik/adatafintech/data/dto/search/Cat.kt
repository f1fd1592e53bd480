/*
 * Pairs a category id with its name, both read-only strings.
 */
package cn.lanvavik.adatafintech.data.dto.search

data class Cat(
    val id: String,
    val name: String
)
