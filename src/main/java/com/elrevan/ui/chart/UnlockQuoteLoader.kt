/*
 * Fetches an unlock quote via ReportUnlockHelper from the activity's userId, chartId and
 * personalityModeActive(), all read per call.
 */
package com.elrevan.ui.chart

import com.elrevan.ui.billing.ReportUnlockHelper

/** 拉取報告解鎖報價。 */
internal class UnlockQuoteLoader(private val activity: AnalysisActivity) {

    suspend fun load(): ReportUnlockHelper.UnlockQuote = ReportUnlockHelper.fetchUnlockQuote(
        activity.userId,
        activity.chartId,
        activity.personalityModeActive(),
    )
}
