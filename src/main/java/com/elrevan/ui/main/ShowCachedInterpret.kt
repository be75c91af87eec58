/*
 * Shows a stored interpretation without a network call. It records the question and lines key as
 * last submitted, hides the hexagram description, renders the formatted text, resets the submit UI
 * and toasts a cache hint.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.elrevan.R
import com.elrevan.ui.util.DivinationInterpretFormatter

internal fun DivinationFragment.showCachedInterpret(
    root: View,
    q: String,
    linesKey: String,
    body: String
) {
    if (!isAdded) return
    lastSubmittedQuestion = q
    lastSubmittedLinesKey = linesKey
    val resultTv = root.findViewById<TextView>(R.id.divination_result)
    val lockDesc = root.findViewById<TextView>(R.id.divination_hex_desc)
    lockDesc.text = ""
    lockDesc.visibility = View.GONE
    resultTv.text = DivinationInterpretFormatter.toSpanned(requireContext(), body)
    // Uses a 1.55 multiplier with no added spacing for the formatted body.
    resultTv.setLineSpacing(0f, 1.55f)
    cleanupInterpretSubmitUi(root)
    Toast.makeText(requireContext(), getString(R.string.divination_from_cache_hint), Toast.LENGTH_SHORT).show()
}
