/*
 * Requests chart feedback for a result type and nullable key, per chart and user.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient

internal suspend fun AnalysisActivity.fetchChartFeedback(resultType: String, resultKey: String?) =
    ApiClient.api.getChartFeedback(chartId, userId, resultType, resultKey)
