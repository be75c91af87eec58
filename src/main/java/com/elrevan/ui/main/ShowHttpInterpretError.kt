/*
 * Turns an HTTP failure into feedback for the user. It takes a friendly message from the error
 * response, or the generic failure string if there is none.
 */
package com.elrevan.ui.main

import android.widget.Toast

import com.elrevan.R
import com.elrevan.api.FriendlyError

import retrofit2.HttpException

internal fun showHttpInterpretError(fragment: DivinationFragment, e: HttpException, userId: Int) {
    if (!fragment.isAdded) return
    val msg = e.response()?.let {
        FriendlyError.friendlyMessage(it, fragment.getString(R.string.divination_failed))
            ?: fragment.getString(R.string.divination_failed)
    } ?: fragment.getString(R.string.divination_failed)
    // Only a message recognized as running out of analysis times opens the dialog. Any other
    // message shows as a long toast.
    if (FriendlyError.isInsufficientAnalysisTimesMessage(msg)) {
        fragment.showInsufficientDivinationTimesDialog(userId, msg)
    } else {
        Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_LONG).show()
    }
}
