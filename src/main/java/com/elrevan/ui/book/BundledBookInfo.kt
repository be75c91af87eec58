/*
 * One bundled book's manifest entry as parsed by Gson, with empty defaults for every field.
 */
package com.elrevan.ui.book

import com.google.gson.annotations.SerializedName

data class BundledBookInfo(
    val id: String = "",
    val title: String = "",
    @SerializedName("htmlFile") val htmlFile: String = "",
    val toc: List<BundledBookTocEntry> = emptyList()
)
