/*
 * Makes the same analysis-list request as the daily fetch, for this chart and user, returned
 * unchecked.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun AnalysisActivity.fetchFlowHourlyResponse(): Response<ApiResponse<Any>> = ApiClient.api.getAnalysisList(chartId, userId)
