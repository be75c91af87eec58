/*
 * Requests a memory card summary for the activity's chartId and userId with the given type and
 * key, and returns the raw response.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun fetchMemoryCardSummary(
    activity: AnalysisActivity,
    type: String,
    key: String
): Response<ApiResponse<Any>> {
    return ApiClient.api.getMemoryCardSummary(activity.chartId, activity.userId, type, key)
}
