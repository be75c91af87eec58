/*
 * Records the question and key being answered, then writes a fetched interpretation into the
 * result view, or a placeholder string when it is empty. Both paths use the same line spacing and
 * clear the image strip.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.ui.util.DivinationInterpretFormatter
import com.elrevan.ui.util.DivinationInterpretImageHelper

internal fun applyInterpretResult(
    fragment: DivinationFragment,
    q: String,
    key: String,
    data: JsonObject,
    descTv: TextView,
    resultTv: TextView,
    interpretImages: LinearLayout,
) {
    // Returns before any state changes when detached, because getString and requireContext need an
    // attached fragment.
    if (!fragment.isAdded) return
    fragment.lastSubmittedQuestion = q
    fragment.lastSubmittedLinesKey = key
    val interp = data.get("interpretation")?.asString?.trim()
    val name = data.get("name")?.asString?.trim().orEmpty()
    // Text made only of whitespace also counts as empty, because of the trim above.
    if (interp.isNullOrEmpty()) {
        resultTv.text = fragment.getString(R.string.divination_empty_result)
        resultTv.setLineSpacing(0f, 1.55f)
        DivinationInterpretImageHelper.clear(interpretImages)
    } else {
        descTv.text = ""
        descTv.visibility = View.GONE
        val sp = DivinationInterpretFormatter.toSpanned(fragment.requireContext(), interp)
        resultTv.text = sp
        resultTv.setLineSpacing(0f, 1.55f)
        DivinationInterpretImageHelper.clear(interpretImages)
    }
}
