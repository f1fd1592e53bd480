/*
 * Enum with two values whose string form drops a trailing underscore.
 */
package cn.lanvavik.adatafintech.data.dto

enum class Direction {
    old, new_;

    /**
     * For example, new_ prints as new, while old stays old.
     */
    override fun toString() = name.removeSuffix("_")
}
