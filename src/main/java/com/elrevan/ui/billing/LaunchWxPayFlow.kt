package com.elrevan.ui.billing

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject

/**
 * Invokes WeChat Pay with prepared callbacks for pending state and result handling.
 */
internal fun launchWxPayFlow(
    ctx: AppCompatActivity,
    payment: JsonObject,
    onAfterPay: () -> Unit
) {
    // Only WxPayResultCallback carries onAfterPay. The pending toast runs nothing after itself.
    PurchaseTimesDialogHelper.launchWxPay(
        ctx,
        payment,
        WechatPendingToast(ctx),
        WxPayResultCallback(ctx, onAfterPay)
    )
}
