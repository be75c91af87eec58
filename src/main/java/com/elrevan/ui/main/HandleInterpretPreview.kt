/*
 * Decides what follows a deduction preview. A failed response resets the UI with an error toast. A
 * non-member whose balance falls short gets the insufficient-times dialog. Otherwise a confirm
 * dialog shows the cost, and only its OK button locks the form and starts the interpretation.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.elrevan.R
import com.elrevan.ui.billing.InterpretConfirmHelper
import retrofit2.Response
import com.elrevan.api.ApiResponse

internal suspend fun DivinationFragment.handleInterpretPreview(
    previewRes: Response<ApiResponse<Any>>,
    root: View,
    userId: Int,
    q: String,
    linesKey: String
) {
    if (!isAdded) {
        interpretFlowInProgress = false
        return
    }
    if (!previewRes.isSuccessful || previewRes.body()?.success != true) {
        cleanupInterpretSubmitUi(root)
        Toast.makeText(requireContext(), getString(R.string.get_deduct_info_failed), Toast.LENGTH_SHORT).show()
        return
    }
    val meta = InterpretConfirmHelper.parseDeductPreviewData(previewRes.body()?.data)
    // The 1e-9 absorbs rounding, so a balance of 0.9999999999 against a deduct of 1.0 passes.
    // Members and zero-cost calls skip the check.
    if (!meta.isMember && meta.deduct > 0.0 && meta.balance + 1e-9 < meta.deduct) {
        cleanupInterpretSubmitUi(root)
        showInsufficientDivinationTimesDialog(userId)
        return
    }
    showInterpretConfirmPendingHint(root)
    val msg = InterpretConfirmHelper.divinationConfirmMessage(requireContext(), meta)
    // OK sets this so the dismiss listener, which also fires after a button click, leaves a
    // confirmed run alone.
    var confirmed = false
    val dlg = AlertDialog.Builder(requireContext())
        .setTitle(getString(R.string.divination_confirm_title))
        .setMessage(msg)
        .setPositiveButton(getString(R.string.ok)) { _, _ ->
            confirmed = true
            interpretFlowInProgress = true
            applyDivinationFormLocked(root, true)
            runInterpretAfterConfirm(root, userId, q, linesKey)
        }
        .setNegativeButton(getString(R.string.cancel)) { _, _ ->
            cleanupInterpretSubmitUi(root)
        }
        .create()
    dlg.setOnDismissListener {
        // Back or an outside tap dismisses without OK, and that must still release the submit UI.
        if (confirmed || !interpretFlowInProgress) return@setOnDismissListener
        cleanupInterpretSubmitUi(root)
    }
    dlg.show()
}
