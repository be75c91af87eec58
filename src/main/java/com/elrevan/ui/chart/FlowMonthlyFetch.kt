/*
 * Sends a caller-built JSON body to the monthly flow endpoint.
 */
package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient

internal suspend fun AnalysisActivity.fetchFlowMonthly(body: JsonObject) = ApiClient.api.getFlowMonthly(body)
