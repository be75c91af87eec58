package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Network call for updating user info. Runs in IO context.
 */
internal suspend fun MyFragment.requestUserInfoUpdate(body: JsonObject): Response<ApiResponse<JsonObject>> =
    withContext(Dispatchers.IO) {
        // Switching to IO keeps the network call off the caller's thread, usually main.
        ApiClient.api.updateUserInfo(body)
    }
