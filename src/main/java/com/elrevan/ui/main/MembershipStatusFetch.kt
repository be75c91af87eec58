/*
 * Wraps the membership status request for one user id, leaving thread switching to the caller.
 */
package com.elrevan.ui.main

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 请求会员状态接口，返回 Response<ApiResponse<Object>>；在 Dispatchers.IO 中执行。 */
internal class MembershipStatusFetch(private val userId: Int) {
    suspend operator fun invoke(): Response<ApiResponse<Any>> =
        ApiClient.api.getMembershipStatus(userId)
}
