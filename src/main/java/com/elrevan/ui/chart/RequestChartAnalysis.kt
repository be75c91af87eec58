/*
 * Sends the caller-built JSON body to analyzeChart and returns the Retrofit response unchanged.
 */
package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun requestChartAnalysis(body: JsonObject): Response<ApiResponse<Any>> = ApiClient.api.analyzeChart(body)
