/*
 * Builds a callback that turns an integer pay result into UI feedback for an order.
 */
package com.elrevan.ui.main

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.elrevan.R
import kotlin.jvm.internal.Ref

internal fun MyFragment.payResultCallback(orderDialog: Ref.ObjectRef<AlertDialog?>, userId: Int): (Int) -> Unit = { result ->
    when (result) {
        // 0 counts as success and refreshes the orders. -2 shows nothing. Any other value shows a
        // failure toast.
        0 -> {
            Toast.makeText(requireContext(), getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
            orderDialog.element?.dismiss()
            showOrdersDialog(userId)
        }
        -2 -> { }
        else -> Toast.makeText(requireContext(), getString(R.string.pay_failed_or_cancelled), Toast.LENGTH_SHORT).show()
    }
}
