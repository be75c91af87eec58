/*
 * Builds a member purchase order body, sends it, and passes the response to
 * PurchaseResponseHandler on the main thread. On any exception it restores the submit button and
 * shows a failure toast.
 */
package com.elrevan.ui.main

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.elrevan.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 会员购买 - 提交订单
 */
internal suspend fun MyFragment.submitMemberPurchase(
    selectedType: Ref.ObjectRef<String>,
    userId: Int,
    payMethodGroup: RadioGroup,
    dialogView: View,
    btnSubmit: Button,
    dialog: AlertDialog,
    ctx: Context
) {
    try {
        // Any type other than monthly_member, including an unexpected one, is priced at the yearly
        // rate.
        val price = if (selectedType.element == "monthly_member") monthlyMemberPrice else yearlyMemberPrice
        val body = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("productType", selectedType.element)
            addProperty("quantity", 1)
            addProperty("amount", price)
            addProperty("client", "app")
            // paymentMethod is added only when the pay-method group is visible and the Alipay
            // button is checked. Otherwise the key is left out of the body.
            if (payMethodGroup.visibility == View.VISIBLE) {
                if (dialogView.findViewById<RadioButton>(R.id.member_pay_alipay).isChecked) addProperty("paymentMethod", "alipay")
            }
        }
        // Any exception thrown here or while building the body is caught below.
        val resp = createPaymentRequest(body)
        withContext(Dispatchers.Main) {
            PurchaseResponseHandler(btnSubmit, this@submitMemberPurchase, dialog, resp, userId, ctx).run()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            // Re-enables the button and resets its label so the user can submit again.
            btnSubmit.isEnabled = true
            btnSubmit.text = getString(R.string.member_purchase)
            Toast.makeText(ctx, getString(R.string.member_purchase_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
