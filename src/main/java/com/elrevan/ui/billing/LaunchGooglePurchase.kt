/*
 * Starts a Google Play purchase by handing GooglePayHelper a success callback and a
 * PaymentMessageHandler, both built from ctx and onAfterPay.
 */
package com.elrevan.ui.billing

import androidx.appcompat.app.AppCompatActivity
import com.elrevan.billing.GooglePayHelper

internal fun launchGooglePurchase(
    activity: AppCompatActivity,
    productId: String,
    orderNo: String,
    userId: Int,
    ctx: AppCompatActivity,
    onAfterPay: () -> Unit
) {
    // PaymentMessageHandler toasts its message, then runs onAfterPay.
    GooglePayHelper.launchPurchase(
        activity,
        productId,
        orderNo,
        userId,
        PurchaseTimesPaySuccess(ctx, onAfterPay),
        PaymentMessageHandler(ctx, onAfterPay)
    )
}
