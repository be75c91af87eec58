package com.elrevan.ui.advisor

import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import com.elrevan.api.FriendlyError
import retrofit2.Response

private val showThinkingRow: () -> Boolean get() = { AiAdvisorSessionStore.showThinkingRow() }

/**
 * Returns the call unstarted; the request runs only when the lambda is invoked.
 */
private fun AiAdvisorScreenHelper.fetchAppConfig(): suspend () -> Response<ApiResponse<JsonObject>> =
    { ApiClient.api.getAppConfig(null) }

private fun AiAdvisorScreenHelper.fetchAiAdvisorQuota(): suspend () -> Response<ApiResponse<JsonObject>> =
    { ApiClient.api.getAiAdvisorQuota() }

// The legacy flag switches personality mode off even when it is enabled.
private fun AiAdvisorScreenHelper.applyPersonalityMode(aiAdvisorOn: Boolean, legacyOn: Boolean) {
    setPersonalityMode(aiAdvisorOn && !legacyOn)
}

private fun AiAdvisorScreenHelper.showQuotaLoadFailed() {
    views.quotaTv.text = context.getString(R.string.ai_advisor_quota_load_failed)
    bindQuickChips(quickQuestions())
}

private fun AiAdvisorScreenHelper.showQuota(
    quotaText: String,
    quick: List<AdvisorQuickQuestion>,
    def: Int
) {
    views.quotaTv.text = quotaText
    bindQuickChips(quick)
    // Applies the default chart only when one is given, nothing is selected yet and subjects have
    // loaded, so an existing choice is never replaced.
    if (def > 0 && selectedChartId <= 0 && subjects.isNotEmpty()) {
        bindSubjectSpinner(AdvisorSubjects.pickInitialChartId(subjects, def, 0))
    }
}

private fun AiAdvisorScreenHelper.showNetworkError() {
    views.quotaTv.text = FriendlyError.networkError(context)
    // Fall back to quickQuestions() so chips stay usable when loading fails.
    bindQuickChips(quickQuestions())
}

private fun AiAdvisorScreenHelper.clearSubjects() {
    subjects = emptyList()
    bindSubjectSpinner(0)
}

private fun AiAdvisorScreenHelper.bindSubjectSpinnerFor(chartId: Int) {
    bindSubjectSpinner(chartId)
}
