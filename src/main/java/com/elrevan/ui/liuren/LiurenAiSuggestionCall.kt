/*
 * Forwards the JSON body to ApiClient.api.liurenAiSuggestion and returns its Retrofit response
 * unchanged.
 */
package com.elrevan.ui.liuren

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import retrofit2.Response

internal suspend fun fetchLiurenAiSuggestion(body: JsonObject): Response<JsonObject> =
    ApiClient.api.liurenAiSuggestion(body)
