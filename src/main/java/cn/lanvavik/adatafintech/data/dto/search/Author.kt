/*
 * Holds an author's id, nickname and real name as read-only strings.
 */
package cn.lanvavik.adatafintech.data.dto.search

data class Author(
    val id:String,
    val nickname:String,
    val realname:String
)
