/*
 * Reads the user's default chart id from the data JSON object in the API response.
 */
package com.elrevan.ui.main

import com.elrevan.api.ApiClient

/** 取得使用者預設命盤 id；請求失敗或無值時回 null */
internal suspend fun loadUserDefaultChartId(userId: Int): Int? {
    val resp = ApiClient.api.getUserDefaultChart(userId)
    if (resp.isSuccessful && resp.body()?.success == true) {
        val obj = resp.body()?.data
        // A missing or JSON-null chartId gives null instead of throwing from asInt.
        return obj?.get("chartId")?.takeUnless { it.isJsonNull }?.asInt
    }
    return null
}
