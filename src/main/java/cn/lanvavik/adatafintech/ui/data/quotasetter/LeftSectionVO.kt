/*
 * Model for one left-list row: its display name, a mutable selected flag, and an index that
 * defaults to -1.
 */
package cn.lanvavik.adatafintech.ui.data.quotasetter

data class LeftSectionVO(var name: String, var selected: Boolean = false, var rightPosition: Int = -1)
