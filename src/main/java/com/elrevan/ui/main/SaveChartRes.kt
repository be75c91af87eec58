/*
 * Passes the save payload to the chart-saving call and returns its Response unchecked, so callers
 * must handle failures.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

suspend fun saveChartRes(savePayload: JsonObject): Response<ApiResponse<JsonObject>> {
    return ApiClient.api.saveChart(savePayload)
}
