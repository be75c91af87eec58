/*
 * Requests the status of a pending yearly poll, sending only the poll's resultId and the
 * activity's user id.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

@Suppress("DEPRECATION")
internal suspend fun fetchYearlyStatus(activity: AnalysisActivity, poll: AnalysisActivity.PendingYearlyPoll): Response<ApiResponse<Any>> =
    ApiClient.api.getAnalysisStatus(poll.resultId, activity.userId)
