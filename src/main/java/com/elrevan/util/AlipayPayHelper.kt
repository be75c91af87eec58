/*
 * Runs payV2 on the IO dispatcher and turns its result into a PayResult. A resultStatus of "9000"
 * gives Success; any other status gives Failed carrying that status, and a missing status gives
 * Failed(null).
 */
package com.elrevan.util

import android.app.Activity
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 支付宝 App 支付：在后台线程调用 billing.AlipayPayHelper.payV2，并把结果转换为 PayResult。 */
object AlipayPayHelper {

    suspend fun pay(activity: Activity, orderStr: String): PayResult {
        val result = withContext(Dispatchers.IO) {
            com.elrevan.billing.AlipayPayHelper.payV2(activity, orderStr)
        }
        val status = result["resultStatus"]
        if (status != "9000") return PayResult.Failed(status)
        // result is a JSON string such as {"alipay_trade_app_pay_response":{"trade_no":"..."}}.
        val tradeNo = runCatching {
            // A missing key or non-JSON text throws inside runCatching, so the payment still
            // succeeds but with a null tradeNo.
            JsonParser.parseString(result["result"]).asJsonObject
                .getAsJsonObject("alipay_trade_app_pay_response").get("trade_no").asString
        }.getOrNull()
        return PayResult.Success(tradeNo)
    }
}
