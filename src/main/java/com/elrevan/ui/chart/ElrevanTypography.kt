package com.elrevan.ui.chart

import android.graphics.text.LineBreakConfig
import android.os.Build
import android.text.Layout
import android.widget.TextView

import com.elrevan.AppLang

/**
 * Apostrophes and hyphens between letters stay inside one token, so "well-known" also gets joiners
 * around its hyphen.
 */
private val EN_LATIN_LETTER_WORD = Regex("""[A-Za-z]+(?:'[A-Za-z]+|-[A-Za-z]+)*""")

/**
 * Insert Word Joiner between the letters of each Latin word token longer than one
 * character, so the layout engine does not split the word across lines.
 */
fun englishPreventIntraWordLineBreaks(raw: String): String =
    EN_LATIN_LETTER_WORD.replace(raw) { mr ->
        val w = mr.value
        if (w.length > 1) {
            w.asSequence().joinToString("\u2060")
        } else w
    }

fun TextView.applyEnglishWordFriendlyTypography(chartPalaceOrTitleLike: Boolean = false) {
    // This does nothing unless English is preferred, so other languages keep their default line
    // breaking.
    if (!AppLang.isEnglishPreferred(context)) return
    breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
    if (Build.VERSION.SDK_INT >= 33) {
        // Below API 33 only the simple break strategy applies.
        lineBreakWordStyle =
            if (chartPalaceOrTitleLike) LineBreakConfig.LINE_BREAK_WORD_STYLE_PHRASE
            else LineBreakConfig.LINE_BREAK_WORD_STYLE_NONE
    }
    // Disable automatic hyphenation everywhere, including chart palaces.
    if (Build.VERSION.SDK_INT >= 29) {
        hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
    }
}

/** Same as the extension form, for callers that pass the TextView as an argument. */
@JvmName("applyEnglishWordFriendlyTypographyTo")
fun applyEnglishWordFriendlyTypography(tv: TextView, chartPalaceOrTitleLike: Boolean = false) =
    tv.applyEnglishWordFriendlyTypography(chartPalaceOrTitleLike)
