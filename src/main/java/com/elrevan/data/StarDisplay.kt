/*
 * Holds four text fields of a star entry, all kept as display strings.
 */
package com.elrevan.data

data class StarDisplay(
    val name: String,
    val brightness: String,
    val mutagen: String,
    val type: String
)
