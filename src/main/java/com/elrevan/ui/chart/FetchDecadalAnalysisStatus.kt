/*
 * Asks the API for a decadal poll's status using its resultId and the activity's userId, and
 * returns the raw response.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun fetchDecadalAnalysisStatus(
    poll: AnalysisActivity.PendingDecadalPoll,
    activity: AnalysisActivity
): Response<ApiResponse<Any>> {
    return ApiClient.api.getAnalysisStatus(poll.resultId, activity.userId)
}
