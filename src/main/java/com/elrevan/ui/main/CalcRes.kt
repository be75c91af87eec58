/*
 * Passes the birth-info JSON to the chart calculation call and returns the Response as is, leaving
 * status and body checks to the caller.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

suspend fun calcRes(birthInfo: JsonObject): Response<ApiResponse<Any>> {
    return ApiClient.api.calculateChart(birthInfo)
}
