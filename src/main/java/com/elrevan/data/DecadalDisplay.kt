/*
 * Immutable value pairing an integer list with two labels and a nullable direction, compared by
 * field values.
 */
package com.elrevan.data

data class DecadalDisplay(
    val range: List<Int>,
    val heavenlyStem: String,
    val earthlyBranch: String,
    val direction: String?
)
