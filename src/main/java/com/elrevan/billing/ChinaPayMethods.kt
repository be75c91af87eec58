/*
 * Fetches payment methods on the IO dispatcher and reports whether any entry has the id alipay.
 */
package com.elrevan.billing

import com.google.gson.JsonArray
import com.elrevan.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 支付方式列表中是否包含 alipay（请求失败或出错时视为不包含）。
 */
object ChinaPayMethods {

    suspend fun paymentMethodsIncludeAlipay(): Boolean = withContext(Dispatchers.IO) {
        try {
            val resp = ApiClient.api.getPaymentMethods()
            if (!resp.isSuccessful || resp.body()?.success != true) return@withContext false
            val data = resp.body()?.data ?: return@withContext false
            // The data may be a Gson array of objects or an iterable of maps. Any other shape
            // gives false, and so does an unsuccessful response, a failed flag or a missing body.
            when (data) {
                is JsonArray -> data.any { el ->
                    el.isJsonObject && el.asJsonObject.get("id")?.asString == "alipay"
                }
                is Iterable<*> -> data.any { item ->
                    val m = item as? Map<*, *> ?: return@any false
                    m["id"]?.toString() == "alipay"
                }
                else -> false
            }
        } catch (_: Exception) {
            false
        }
    }
}
