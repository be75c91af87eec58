/*
 * Fetches an analysis result's status for this user and maps the payload to a persisted status
 * key.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient
import com.elrevan.data.PersistedTaskStatusKey

internal suspend fun AnalysisActivity.fetchOverallStatusKeyOrNull(resultId: Int): String? {
    return try {
        val resp = ApiClient.api.getAnalysisStatus(resultId, userId)
        // A null body or a false success flag counts as failure, like an HTTP error; any exception
        // also yields null.
        if (resp.isSuccessful && resp.body()?.success == true) {
            PersistedTaskStatusKey.fromAnalysisStatusPayload(resp.body()?.data)
        } else {
            null
        }
    } catch (_: Exception) {
        null
    }
}
