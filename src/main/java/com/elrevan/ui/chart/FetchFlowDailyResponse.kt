/*
 * Fetches the analysis list for the activity's chart and user and returns the response unchecked.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun AnalysisActivity.fetchFlowDailyResponse(): Response<ApiResponse<Any>> = ApiClient.api.getAnalysisList(chartId, userId)
