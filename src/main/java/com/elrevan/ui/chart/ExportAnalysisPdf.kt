/*
 * Forwards a caller-built JSON body to the PDF export endpoint and returns the raw response
 * unchecked.
 */
package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun exportAnalysisPdf(body: JsonObject): Response<ApiResponse<JsonObject>> =
    ApiClient.api.exportAnalysisPdf(body)
