package com.elrevan.ui.agent

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 佣金汇总 */
internal suspend fun fetchCommissionSummary(userId: Int): Response<ApiResponse<JsonObject>> =
    ApiClient.api.getAgentCommissionSummary(userId)
