package com.elrevan.ui.util

import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.elrevan.testing.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a divination reading is laid out: headings, separators, bold marks, line headings, disclaimer. */
@RunWith(RobolectricTestRunner::class)
class DivinationInterpretRulesTest {

    @Test
    fun reading_layout() {
        val raw = "# 乾为天：关于「升职」\n\n【卦象】\n本卦为**刚健**之象。\n\n\n【六爻】\n初九：潜龙勿用。\n九二：见龙在田。\n" +
            "\n---\n\n【建议】\n【建议】：\n先明确目标。\n---\n免责声明\n仅供参考。"
        val sp = DivinationInterpretFormatter.toSpanned(AppDriver.app, raw)
        // Headings, bold marks and separators go; the body is indented; a title echoed under its title goes.
        val i = "\u3000\u3000"
        assertEquals(
            "乾为天：关于「升职」\n${i}【卦象】\n${i}本卦为刚健之象。\n${i}【六爻】\n${i}初九：潜龙勿用。\n${i}九二：见龙在田。\n\n" +
                "【建议】\n${i}先明确目标。\n\n免责声明\n${i}仅供参考。\n",
            sp.toString(),
        )
        val bold = sp.getSpans(0, sp.length, StyleSpan::class.java).filter { it.style == Typeface.BOLD }
            .map { sp.subSequence(sp.getSpanStart(it), sp.getSpanEnd(it)).toString() }
        assertEquals(listOf("乾为天：关于「升职」", "刚健", "【建议】", "免责声明"), bold)
        val brown = sp.getSpans(0, sp.length, ForegroundColorSpan::class.java).filter { it.foregroundColor == 0xFF8B4513.toInt() }
            .map { sp.subSequence(sp.getSpanStart(it), sp.getSpanEnd(it)).toString() }
        assertEquals(listOf("乾为天：关于「升职」", "【建议】", "免责声明"), brown)
    }
}
