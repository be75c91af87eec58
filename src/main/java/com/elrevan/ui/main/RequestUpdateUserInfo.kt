package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/**
 * 提交用户信息更新。
 */
internal suspend fun requestUpdateUserInfo(body: JsonObject): Response<ApiResponse<JsonObject>> =
    ApiClient.api.updateUserInfo(body)
