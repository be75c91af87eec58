/*
 * Fetches downstream-user stats for an agent over a date range, returning the unparsed response.
 */
package com.elrevan.ui.agent

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/**
 * The trailing 50 and 0 are fixed literals; callers cannot vary them.
 */
internal suspend fun fetchDownstreamUsers(userId: Int, startDate: String, endDate: String): Response<ApiResponse<JsonObject>> =
    ApiClient.api.getUserAgentStatsDownstreamUsers(
        userId,
        startDate,
        endDate,
        50,
        0
    )
