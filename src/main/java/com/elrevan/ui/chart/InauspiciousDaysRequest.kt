/*
 * Asks getInauspiciousDays for the activity's flowYearDaily, read at each fetch call rather than
 * at construction.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 忌日清單請求。 */
internal class InauspiciousDaysRequest(
    private val activity: AnalysisActivity,
) {
    suspend fun fetch(): Response<ApiResponse<Any>> =
        ApiClient.api.getInauspiciousDays(activity.flowYearDaily)
}
