/*
 * Used as a no-argument function: clears flowHourlyAnalyzingKey first, then reloads hourly
 * results.
 */
package com.elrevan.ui.chart

/** 時流結果輪詢完成後的 UI 更新。 */
internal class HourlyFlowCallback(
    private val activity: AnalysisActivity,
) : () -> Unit {

    override fun invoke() {
        activity.flowHourlyAnalyzingKey = null
        activity.loadFlowHourlyResults()
    }
}
