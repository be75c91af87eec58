/*
 * Sends a prebuilt JSON body through analyzeHourly and returns the raw Retrofit response without
 * checking success.
 */
package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 單時辰流時分析請求。 */
internal class HourlyAnalyzeRequest(
    private val body: JsonObject,
) {
    suspend fun fetch(): Response<ApiResponse<Any>> = ApiClient.api.analyzeHourly(body)
}
