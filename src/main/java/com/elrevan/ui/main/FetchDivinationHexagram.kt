/*
 * Returns the raw Retrofit response for the hexagram matching key. Callers check its status and
 * body.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse

import retrofit2.Response

internal suspend fun fetchDivinationHexagram(key: String): Response<ApiResponse<JsonObject>> =
    ApiClient.api.getDivinationHexagram(key)
