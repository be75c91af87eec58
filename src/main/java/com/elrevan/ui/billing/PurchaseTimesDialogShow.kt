/*
 * Checks Alipay availability on the IO dispatcher, then shows the per-use purchase dialog on the
 * main dispatcher, passing the constructor values through unchanged along with that flag.
 */
package com.elrevan.ui.billing

import androidx.appcompat.app.AppCompatActivity
import com.elrevan.billing.ChinaPayMethods
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 [AppCompatActivity] 内：先后台拉取支付宝可用性，再主线程弹出按次购买框。
 */
internal class PurchaseTimesDialogShow(
    private val activity: AppCompatActivity,
    private val userId: Int,
    private val scope: CoroutineScope,
    private val unitPrice: Double,
    private val trackingPagePath: String,
    private val onAfterPay: () -> Unit,
    private val insufficientTopReason: String
) {
    suspend fun run() {
        val avail = try {
            withContext(Dispatchers.IO) {
                // Only a payment/methods list naming alipay enables Alipay.
                ChinaPayMethods.paymentMethodsIncludeAlipay()
            }
        } catch (e: Exception) {
            // Any Exception during the check yields false, so the dialog still appears with Alipay
            // treated as unavailable.
            false
        }
        // The dialog is built only after the background check returns, and on the main thread
        // because it uses the activity.
        withContext(Dispatchers.Main) {
            showPurchaseDialog(
                activity, userId, scope, unitPrice, trackingPagePath,
                onAfterPay, insufficientTopReason, avail
            )
        }
    }
}
