/*
 * Handles a decadal-analysis submit result. When it is still processing and has an id, it builds a
 * pending poll for the decadal age range, stores it on the activity, persists it, then starts
 * polling.
 */
package com.elrevan.ui.chart

/** 大限分析提交成功后：记录待轮询任务、持久化并开始轮询 */
internal class AnalysisActivityDecadalCallback(
    private val resultKey: String,
    private val decadal: AnalysisActivity.DecadalItem,
    private val activity: AnalysisActivity
) : (Int?, Boolean) -> Unit {
    override fun invoke(resultId: Int?, isProcessing: Boolean) {
        if (isProcessing && resultId != null) {
            val poll = AnalysisActivity.PendingDecadalPoll(resultId, resultKey, decadal.startAge, decadal.endAge)
            activity.pendingDecadalPoll = poll
            activity.persistDecadalPending(poll)
            activity.startDecadalPollForPending(poll)
        }
    }
}
