/*
 * Indents text as a paragraph by prefixing two full-width spaces.
 */
package com.elrevan.ui.chart

internal fun formatParagraph(it: String): CharSequence = "　　$it"
