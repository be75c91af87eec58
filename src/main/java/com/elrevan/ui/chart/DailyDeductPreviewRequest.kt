/*
 * Holds a prebuilt JSON body and sends it to the deduct-preview endpoint whenever fetch is
 * awaited.
 */
package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 日流扣點預覽請求。 */
internal class DailyDeductPreviewRequest(
    private val previewBody: JsonObject,
) {
    suspend fun fetch(): Response<ApiResponse<Any>> = ApiClient.api.getDeductPreview(previewBody)
}
