/*
 * Pairs one plate's numeric id with its name.
 */
package cn.lanvavik.adatafintech.data.dto

data class Plate(
    val id: Int,
    val name: String
)
