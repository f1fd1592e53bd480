/*
 * Sort order whose toString drops the trailing underscore, so new_ prints as new.
 */
package cn.lanvavik.adatafintech.data.dto

enum class NewsOrderBy {
    new_, hot;

    override fun toString() = name.removeSuffix("_")
}
