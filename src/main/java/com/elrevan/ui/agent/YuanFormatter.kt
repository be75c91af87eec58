/*
 * Turns integer cent amounts into yuan text for display.
 */
package com.elrevan.ui.agent

import java.util.Locale

/** 分 → 元文本，如 12345 → "123.45" */
internal object YuanFormatter : (Int) -> String {
    /**
     * Dividing by 100.0 keeps the fraction, and the default locale can swap '.' for another
     * decimal separator.
     */
    override fun invoke(cents: Int): String = "%.2f".format(Locale.getDefault(), cents / 100.0)
}
