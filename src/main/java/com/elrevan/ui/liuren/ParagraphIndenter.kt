/*
 * A String-to-CharSequence function that puts two U+3000 ideographic spaces before the text.
 */
package com.elrevan.ui.liuren

/** 段首加两个全角空格缩进 */
internal object ParagraphIndenter : (String) -> CharSequence {
    override fun invoke(text: String): CharSequence = "\u3000\u3000$text"
}
