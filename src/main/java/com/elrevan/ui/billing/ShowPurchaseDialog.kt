/*
 * Forwards every argument unchanged to PurchaseTimesDialogHelper.openPurchaseDialogInternal.
 * Because checkAlipayAvailable suspends, callers resolve the Alipay flag in a coroutine first and
 * pass the result here.
 */
package com.elrevan.ui.billing

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Presents the purchase dialog to the user and triggers callbacks after pay.
 */
internal fun showPurchaseDialog(
    activity: AppCompatActivity,
    userId: Int,
    scope: CoroutineScope,
    unitPrice: Double,
    trackingPagePath: String,
    onAfterPay: () -> Unit,
    insufficientTopReason: String,
    alipayAvail: Boolean
) {
    // Named arguments keep the order safe. alipayAvail is the one argument renamed, becoming
    // alipayAvailable.
    PurchaseTimesDialogHelper.openPurchaseDialogInternal(
        activity = activity,
        userId = userId,
        scope = scope,
        unitPrice = unitPrice,
        trackingPagePath = trackingPagePath,
        onAfterPay = onAfterPay,
        insufficientTopReason = insufficientTopReason,
        alipayAvailable = alipayAvail
    )
}
