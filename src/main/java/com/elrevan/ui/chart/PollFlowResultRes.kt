/*
 * Wraps one status request for a result id with the activity's current user id; call fetch inside
 * a coroutine.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse

import retrofit2.Response

internal class PollFlowResultRes(
    private val activity: AnalysisActivity,
    private val resultId: Int

) {
    suspend fun fetch(): Response<ApiResponse<Any>> {
        return ApiClient.api.getAnalysisStatus(resultId, activity.userId)
    }


}
