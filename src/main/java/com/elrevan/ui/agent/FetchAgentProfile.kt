package com.elrevan.ui.agent

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 获取代理商信息 */
internal suspend fun fetchAgentProfile(userId: Int): Response<ApiResponse<JsonObject>> =
    ApiClient.api.getAgentProfile(userId)
