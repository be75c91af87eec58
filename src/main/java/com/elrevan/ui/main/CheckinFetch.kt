/*
 * Posts a check-in for one user, sending a JSON body with a single userId field; the caller
 * chooses the thread and handles the response.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 签到接口请求，返回 Response<ApiResponse<Object>>，不含 Main 线程 toast/刷新。 */
internal class CheckinFetch(private val userId: Int) {
    suspend operator fun invoke(): Response<ApiResponse<Any>> {
        val body = JsonObject().apply {
            addProperty("userId", userId)
        }
        return ApiClient.api.checkin(body)
    }
}
