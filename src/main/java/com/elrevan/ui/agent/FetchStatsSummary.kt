/*
 * Fetches an agent's stats summary for a date range; the caller reads the status and body.
 */
package com.elrevan.ui.agent

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun fetchStatsSummary(userId: Int, startDate: String, endDate: String): Response<ApiResponse<JsonObject>> =
    ApiClient.api.getUserAgentStatsSummary(userId, startDate, endDate)
