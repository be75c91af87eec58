/*
 * Requests chart detail for the activity's chart, user and analysis language, returning the raw
 * response.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun AnalysisActivity.fetchChartDetail(): Response<ApiResponse<Any>> =
    ApiClient.api.getChartDetail(chartId, userId, analysisLang)
