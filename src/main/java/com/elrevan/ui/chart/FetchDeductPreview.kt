/*
 * Sends a caller-built JSON body to the deduct preview endpoint and returns the raw response for
 * the caller to check.
 */
package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun fetchDeductPreview(previewBody: JsonObject): Response<ApiResponse<Any>> =
    ApiClient.api.getDeductPreview(previewBody)
