/*
 * Sends the given JSON body to the memory card PDF endpoint and returns the raw Retrofit response.
 */
package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun fetchMemoryCardPdf(pdfBody: JsonObject): Response<ApiResponse<JsonObject>> {
    return ApiClient.api.getMemoryCardPdf(pdfBody)
}
