/*
 * Shows an IllegalStateException's message, or the generic failure string when it has none, as a
 * long toast or the insufficient-times dialog.
 */
package com.elrevan.ui.main

import android.widget.Toast

import com.elrevan.R
import com.elrevan.api.FriendlyError

internal fun showIllegalStateInterpretError(fragment: DivinationFragment, e: IllegalStateException, userId: Int) {
    if (!fragment.isAdded) return
    val msg = e.message ?: fragment.getString(R.string.divination_failed)
    if (FriendlyError.isInsufficientAnalysisTimesMessage(msg)) {
        // Only the dialog path compacts the decimal noise. The toast shows the message unchanged.
        fragment.showInsufficientDivinationTimesDialog(userId, FriendlyError.compactDecimalNoiseInMessage(msg))
    } else {
        Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_LONG).show()
    }
}
