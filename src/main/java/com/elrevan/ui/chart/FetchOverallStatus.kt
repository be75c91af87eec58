/*
 * Requests the status of analysis result rid for the activity's current user through the shared
 * API client.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

@Suppress("DEPRECATION")
internal suspend fun fetchOverallStatus(activity: AnalysisActivity, rid: Int): Response<ApiResponse<Any>> =
    ApiClient.api.getAnalysisStatus(rid, activity.userId)
