/*
 * Suspends while the shared API client fetches the given user's profile list, returning the raw
 * Retrofit response.
 */
package com.elrevan.ui.advisor

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

suspend fun loadProfileList(userId: Int): Response<ApiResponse<Any>> = ApiClient.api.getProfileList(userId)
