/*
 * Asks ApiClient for the prediction quota using the activity's tzOffsetHours; any thrown exception
 * becomes null.
 */
package com.elrevan.ui.liuren

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import retrofit2.Response

internal suspend fun fetchLiurenQuota(activity: LiurenHistoryActivity): Response<JsonObject>? =
    runCatching { ApiClient.api.liurenPredictionQuota(activity.tzOffsetHours()) }.getOrNull()
