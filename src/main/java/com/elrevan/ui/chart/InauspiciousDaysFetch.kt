/*
 * Requests the inauspicious days for the given year from the API.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient

internal suspend fun AnalysisActivity.fetchInauspiciousDays(year: Int) =
    ApiClient.api.getInauspiciousDays(year)
