package com.elrevan.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Google Play 内购：连接结算服务 → 查询商品 → 发起购买（带 userId / orderNo）→ 服务端校验订单。
 * 回调均在主线程：购买并校验成功 [onSuccess]；用户取消 [onCancel]（未传时按失败处理）；其余 [onError]。
 */
object GooglePayHelper {

    fun launchPurchase(
        activity: Activity,
        productId: String,
        orderNo: String,
        userId: Int,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit,
        onCancel: (() -> Unit)? = null,
    ) {
        fun failed() = onError(activity.getString(R.string.google_pay_unavailable))
        lateinit var client: BillingClient
        val purchasesListener = PurchasesUpdatedListener { result, purchases ->
            client.endConnection()
            val purchase = purchases?.firstOrNull()
            when {
                result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null ->
                    completeOnServer(activity, userId, orderNo, productId, purchase.purchaseToken, onSuccess, onError)
                result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED ->
                    onCancel?.invoke() ?: onError(activity.getString(R.string.pay_cancelled))
                else -> failed()
            }
        }
        client = BillingClient.newBuilder(activity).setListener(purchasesListener).enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    client.endConnection()
                    failed()
                    return
                }
                val product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
                val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
                client.queryProductDetailsAsync(params) { result, detailsList ->
                    val details = detailsList.firstOrNull()
                    if (result.responseCode != BillingClient.BillingResponseCode.OK || details == null) {
                        client.endConnection()
                        failed()
                        return@queryProductDetailsAsync
                    }
                    val flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                            listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
                        )
                        .setObfuscatedAccountId(userId.toString())
                        .setObfuscatedProfileId(orderNo)
                        .build()
                    activity.runOnUiThread {
                        val launch = client.launchBillingFlow(activity, flowParams)
                        if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
                            client.endConnection()
                            failed()
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /** POST payment/complete/google：服务端校验购买并完成订单 */
    private fun completeOnServer(
        activity: Activity,
        userId: Int,
        orderNo: String,
        productId: String,
        purchaseToken: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        MainScope().launch {
            val fallback = activity.getString(R.string.google_pay_unavailable)
            try {
                val body = JsonObject().apply {
                    addProperty("userId", userId)
                    addProperty("orderNo", orderNo)
                    addProperty("productId", productId)
                    addProperty("purchaseToken", purchaseToken)
                }
                val res = withContext(Dispatchers.IO) { ApiClient.api.completeGooglePayment(body) }
                if (res.isSuccessful && res.body()?.success == true) onSuccess()
                else onError(FriendlyError.friendlyMessage(res, fallback))
            } catch (e: Exception) {
                onError(FriendlyError.networkError(activity))
            }
        }
    }
}
