/*
 * Fetches the analysis sample from the API and returns the raw Retrofit response.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun fetchAnalysisSample(): Response<ApiResponse<Any>> {
    return ApiClient.api.getAnalysisSample()
}
