/*
 * Requests chart notes for a result type and nullable key, per chart and user.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient

internal suspend fun AnalysisActivity.fetchChartNotes(resultType: String, resultKey: String?) =
    ApiClient.api.getChartNotes(chartId, userId, resultType, resultKey)
