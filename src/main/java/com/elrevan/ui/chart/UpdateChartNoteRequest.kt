/*
 * Passes the note update body straight to the API's updateChartNote call.
 */
package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient

internal suspend fun updateChartNoteRequest(body: JsonObject) =
    ApiClient.api.updateChartNote(body)
