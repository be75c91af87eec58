package com.elrevan.ui.agent

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 获取申请状态 */
internal suspend fun fetchApplicationStatus(userId: Int): Response<ApiResponse<JsonObject>> =
    ApiClient.api.getAgentApplicationStatus(userId)
