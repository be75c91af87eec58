/*
 * Manifest version, used to key saved progress, plus the list of bundled books.
 */
package com.elrevan.ui.book

data class BundledBooksManifest(
    val version: Int,
    val books: List<BundledBookInfo>
)
