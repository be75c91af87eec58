/*
 * Sends a prebuilt JSON body through getFlowDaily and hands the raw Retrofit response back
 * unchecked.
 */
package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 流日查詢請求。 */
internal class DailyFlowQueryRequest(
    private val body: JsonObject,
) {
    suspend fun fetch(): Response<ApiResponse<Any>> = ApiClient.api.getFlowDaily(body)
}
