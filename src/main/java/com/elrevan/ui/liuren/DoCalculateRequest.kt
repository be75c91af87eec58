/*
 * Sends the body to the liuren calculate endpoint and returns the raw Retrofit response.
 */
package com.elrevan.ui.liuren

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import retrofit2.Response

internal suspend fun doCalculateRequest(body: JsonObject): Response<JsonObject> =
    ApiClient.api.liurenCalculate(body)
