/*
 * Pairs a category label with the text of one quick question.
 */
package com.elrevan.ui.advisor

data class AdvisorQuickQuestion(
    val category: String,
    val question: String,
)
