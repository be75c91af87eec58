/*
 * Requests the status of analysis result resultId for the activity's user through the shared API
 * client.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun fetchPollStatus(activity: AnalysisActivity, resultId: Int): Response<ApiResponse<Any>> =
    ApiClient.api.getAnalysisStatus(resultId, activity.userId)
