/*
 * Passes the profile JSON to the profile-saving call from a coroutine, returning the Response
 * unchanged with error checks left to callers.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

suspend fun saveProfileRes(profileData: JsonObject): Response<ApiResponse<JsonObject>> {
    return ApiClient.api.saveProfile(profileData)
}
