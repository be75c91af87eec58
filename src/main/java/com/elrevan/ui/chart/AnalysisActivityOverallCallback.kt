/*
 * Starts overall-analysis polling only when the submit is still processing and returned a non-null
 * result id.
 */
package com.elrevan.ui.chart

/** 整体分析提交成功后按结果 ID 开始轮询 */
internal class AnalysisActivityOverallCallback(
    private val activity: AnalysisActivity
) : (Int?, Boolean) -> Unit {
    override fun invoke(resultId: Int?, isProcessing: Boolean) {
        if (isProcessing && resultId != null) {
            activity.startOverallPollForResultId(resultId)
        }
    }
}
