/*
 * Turns the backend reply to a purchase request into the next payment step. run first re-enables
 * the button and closes the dialog, whatever the reply. On a successful reply it asks the fragment
 * for Google Play, Alipay and WeChat parameters in that order and starts the first one it finds.
 * If none is found, it reports the order as created and reloads balance and membership. On a
 * failed reply it shows a friendly error message.
 */
package com.elrevan.ui.main

import android.content.Context
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.elrevan.api.ApiResponse
import com.elrevan.api.FriendlyError
import com.elrevan.billing.GooglePayHelper
import com.elrevan.R
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * 驗證並處理購買 API 回應：成功則依 Google / Alipay / WeChat 三選一分流；
 * 失敗則顯示 FriendlyError。
 */
internal class PurchaseResponseHandler(
    private val btnSubmit: Button,
    private val fragment: MyFragment,
    private val dialog: AlertDialog,
    private val res: Response<ApiResponse<Any>>,
    private val userId: Int,
    private val ctx: Context
) {
    suspend fun run() {
        btnSubmit.isEnabled = true
        btnSubmit.text = fragment.getString(R.string.pay_now)
        dialog.dismiss()
        // A missing body counts as failure, since null == true is false.
        if (res.isSuccessful && res.body()?.success == true) {
            val data = res.body()?.data
            // 1) Google Play：取得付款參數並啟動 Google 結帳（參數以第二、第一個值的順序傳入）
            fragment.getGooglePaymentData(data)?.let { (productId, clientSecret) ->
                GooglePayHelper.launchPurchase(
                    fragment.requireActivity(), clientSecret, productId, userId,
                    onCancel = { Toast.makeText(ctx, R.string.pay_cancelled, Toast.LENGTH_SHORT).show() },
                    onError = { msg -> Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show() }
                )
                // This returns from run, so the later providers and the fallback toast are
                // skipped.
                return
            }
            // 2) Alipay：取得訂單字串後啟動協程拉起支付寶
            fragment.getAlipayOrderStr(data)?.let { aliOrderStr ->
                fragment.scope.launch { AliPayLauncher(fragment, aliOrderStr, ctx, userId).run() }
                // The Alipay coroutine is not awaited, so run ends before the payment does.
                return
            }
            // 3) WeChat：取得微信支付參數後拉起微信支付
            fragment.getWxAppPayment(data)?.let { paymentJson ->
                fragment.launchWxPay(ctx, paymentJson,
                    WxPayCompleteToast(ctx, fragment),
                    WxPayResultCallback(ctx, fragment, userId))
                return
            }
            // 4) 無支付參數：顯示已建單並重新載入餘額與會員狀態
            Toast.makeText(ctx, fragment.getString(R.string.order_created_please_pay), Toast.LENGTH_SHORT).show()
            // The reload is skipped when the fragment has no view.
            fragment.view?.let { fragment.loadBalance(it, userId); fragment.loadMembershipStatus(it, userId) }
        } else {
            Toast.makeText(ctx, FriendlyError.friendlyMessage(res, fragment.getString(R.string.create_order_failed)), Toast.LENGTH_SHORT).show()
        }
    }
}
