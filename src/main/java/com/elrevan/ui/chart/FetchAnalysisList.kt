/*
 * Fetches the analysis list for the activity's chart and user through ApiClient.api.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun fetchAnalysisList(activity: AnalysisActivity): Response<ApiResponse<Any>> = ApiClient.api.getAnalysisList(activity.chartId, activity.userId)
