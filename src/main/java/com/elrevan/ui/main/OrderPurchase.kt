/*
 * Starts a Google Play purchase for an order and routes its outcome back into the order UI.
 */
package com.elrevan.ui.main

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.elrevan.R
import com.elrevan.billing.GooglePayHelper
import kotlin.jvm.internal.Ref

internal fun MyFragment.launchOrderPurchase(
    productId: String,
    orderNo: String,
    userId: Int,
    orderDialog: Ref.ObjectRef<AlertDialog?>
) {
    // On success the order dialog is dismissed if present and the orders list is reopened. On
    // failure only the helper's message is toasted.
    GooglePayHelper.launchPurchase(
        requireActivity(),
        productId,
        orderNo,
        userId,
        {
            Toast.makeText(requireContext(), getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
            orderDialog.element?.dismiss()
            showOrdersDialog(userId)
        },
        { msg -> Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show() }
    )
}
