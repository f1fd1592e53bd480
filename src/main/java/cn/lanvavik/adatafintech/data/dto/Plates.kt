/*
 * Holds two plate lists, cities and sws, each an ArrayList of Plate.
 */
package cn.lanvavik.adatafintech.data.dto

import java.util.ArrayList

data class Plates(
    val cities: ArrayList<Plate>,
    val sws: ArrayList<Plate>
)
