/*
 * Passes a solar date string to the conversion endpoint and returns its response unchecked.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun fetchSolarToLunar(solarToday: String): Response<ApiResponse<Any>> =
    ApiClient.api.solarToLunar(solarToday)
