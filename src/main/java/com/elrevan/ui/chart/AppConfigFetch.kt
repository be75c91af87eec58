/*
 * Requests app configuration from the API, passing null as its argument.
 */
package com.elrevan.ui.chart

import com.elrevan.api.ApiClient

internal suspend fun AnalysisActivity.fetchAppConfig() = ApiClient.api.getAppConfig(null)
