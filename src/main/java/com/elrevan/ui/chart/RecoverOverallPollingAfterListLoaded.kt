/*
 * Restores the overall tab's analyzing UI from pending state, then starts a poll for rid only if
 * no overall poll job is active.
 */
package com.elrevan.ui.chart

/**
 * 恢复总论「分析中」界面；若当前无活动轮询，则重新开始轮询。
 */
internal class RecoverOverallPollingAfterListLoaded(
    private val activity: AnalysisActivity,
    private val rid: Int
) {
    fun run() {
        activity.syncOverallAnalyzingUiFromPendingState()
        val jobActive = activity.overallPollJob?.isActive == true
        if (!jobActive) {
            activity.startOverallPollForResultId(rid)
        }
    }
}
