/*
 * Prefixes every newline-separated line, empty ones included, with two ideographic (U+3000)
 * spaces.
 */
package com.elrevan.ui.liuren

internal fun indentParagraphs(block: String): String {
    return block.split("\n").joinToString("\n") { "\u3000\u3000$it" }
}
