/*
 * Runs an Alipay payment for an order string off the main thread, then acts on the returned status
 * map on the main thread.
 */
package com.elrevan.ui.main

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.elrevan.R
import com.elrevan.billing.AlipayPayHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MyFragment.payAlipayOrder(
    aliOrder: String,
    orderDialog: Ref.ObjectRef<AlertDialog?>,
    userId: Int
) {
    // The payment call runs on Dispatchers.IO so the main thread is not held while it waits for a
    // result.
    val result = withContext(Dispatchers.IO) {
        AlipayPayHelper.payV2(requireActivity(), aliOrder)
    }
    withContext(Dispatchers.Main) {
        // A missing resultStatus becomes the empty string and falls to the failure toast. 9000 is
        // treated as success: it dismisses the order dialog if one is set and reopens the orders
        // list. 6001 shows nothing.
        val status = result["resultStatus"] ?: ""
        when (status) {
            "9000" -> {
                Toast.makeText(requireContext(), getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
                orderDialog.element?.dismiss()
                showOrdersDialog(userId)
            }
            "6001" -> { }
            else -> Toast.makeText(requireContext(), getString(R.string.alipay_pay_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
