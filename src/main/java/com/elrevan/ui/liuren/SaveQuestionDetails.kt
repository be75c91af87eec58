/*
 * Updates a prediction with details nested under result_details, reporting thrown errors as a
 * failed Result.
 */
package com.elrevan.ui.liuren

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import retrofit2.Response

internal suspend fun saveQuestionDetailsRequest(predictionId: Int, detailsObj: JsonObject): Result<Response<JsonObject>> {
    return try {
        val detailsBody = JsonObject().apply {
            add("result_details", detailsObj)
        }
        // An HTTP error status still counts as success here; only thrown exceptions become
        // failures.
        Result.success(ApiClient.api.liurenUpdatePrediction(predictionId, detailsBody))
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
