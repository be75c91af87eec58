/*
 * Loads the unit-price endpoint's data for the analysis screen, sending the activity's API
 * language, and returns the response unchecked.
 */
package com.elrevan.ui.chart

import com.elrevan.AppLang
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun AnalysisActivity.fetchAnalysisAnnouncement(): Response<ApiResponse<Any>> =
    ApiClient.api.getUnitPrice(lang = AppLang.apiLangOrNull(this))
