/*
 * Passes the body to the hours API call; exceptions propagate to the caller.
 */
package com.elrevan.ui.liuren

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import retrofit2.Response

internal suspend fun requestHoursResponse(body: JsonObject): Response<JsonObject> {
    return ApiClient.api.liurenCalculateHours(body)
}
