/*
 * Handles a yearly-analysis submit result. When it is still processing and has an id, it records a
 * pending start..end poll on the activity, persists it, then starts polling.
 */
package com.elrevan.ui.chart

import kotlin.jvm.internal.Ref

/** 流年分析提交成功后：记录待轮询任务、持久化并开始轮询 */
internal class AnalysisActivityYearlyCallback(
    private val start: Int,
    private val end: Ref.IntRef,
    private val activity: AnalysisActivity
) : (Int?, Boolean) -> Unit {
    override fun invoke(resultId: Int?, isProcessing: Boolean) {
        if (isProcessing && resultId != null) {
            // end is read from the shared IntRef when the callback runs, not when it was built.
            val poll = AnalysisActivity.PendingYearlyPoll(resultId, start, end.element)
            activity.pendingYearlyPoll = poll
            activity.persistYearlyPending(poll)
            activity.startYearlyPollForPending(poll)
        }
    }
}
