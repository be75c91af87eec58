/*
 * Requests the liuren prediction quota, passing tz through unchanged, and returns the raw Retrofit
 * response.
 */
package com.elrevan.ui.liuren

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import retrofit2.Response

internal suspend fun liurenPredictionQuotaRequest(tz: Double): Response<JsonObject> =
    ApiClient.api.liurenPredictionQuota(tz)
