package com.elrevan.ui.agent

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 提交申请 */
internal suspend fun submitApplication(body: JsonObject): Response<ApiResponse<JsonObject>> =
    ApiClient.api.submitAgentApplication(body)
