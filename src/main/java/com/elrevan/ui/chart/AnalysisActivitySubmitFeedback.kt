package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse

import retrofit2.Response

/**
 * 提交反馈的网络请求封装。
 */
internal suspend fun submitFeedbackResponse(body: JsonObject): Response<ApiResponse<Any>> =
    ApiClient.api.submitChartFeedback(body)
