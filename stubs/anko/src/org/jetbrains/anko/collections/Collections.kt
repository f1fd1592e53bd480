/*
 * Stand-in for Anko's org.jetbrains.anko.collections.forEachReversedByIndex, written from this
 * app's callers: visits the list from the last element to the first by index.
 */
package org.jetbrains.anko.collections

inline fun <T> List<T>.forEachReversedByIndex(f: (T) -> Unit) {
    var i = size - 1
    while (i >= 0) {
        f(get(i))
        i--
    }
}
