package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/**
 * Returns the raw Retrofit response so callers can check HTTP status before reading the body.
 */
private suspend fun fetchDeductPreview(previewBody: JsonObject): Response<ApiResponse<Any?>> {
    return ApiClient.api.getDeductPreview(previewBody)
}
