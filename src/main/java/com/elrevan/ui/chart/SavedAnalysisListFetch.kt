/*
 * Requests the analysis list for the activity's chartId and userId.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient

private suspend fun AnalysisActivity.fetchAnalysisList() = ApiClient.api.getAnalysisList(chartId, userId)
