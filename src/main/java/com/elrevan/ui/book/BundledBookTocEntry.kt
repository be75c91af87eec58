/*
 * One table-of-contents entry: target element id, shown title and level.
 */
package com.elrevan.ui.book

data class BundledBookTocEntry(
    val anchor: String,
    val title: String,
    val level: Int
)
