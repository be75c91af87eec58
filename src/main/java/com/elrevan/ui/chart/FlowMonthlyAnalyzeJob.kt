/*
 * Submits one monthly flow analysis for a lunar month, then either polls the returned result id or
 * reloads the monthly results directly. The request body combines the activity's chart data, birth
 * info, chart id and monthly year with the item's lunar month and the request language. The call
 * goes through analyzeMonthly on the IO dispatcher. Each outcome clears flowMonthlyAnalyzingKey,
 * which ends the in-progress state for this month.
 */
package com.elrevan.ui.chart

import android.widget.Toast
import com.google.gson.JsonObject
import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 流月分析提交。 */
internal class FlowMonthlyAnalyzeJob(
    private val activity: AnalysisActivity,
    private val item: AnalysisActivity.FlowMonthlyItem,
) {
    suspend fun run() {
        try {
            val body = JsonObject().apply {
                add("chartData", activity.chartData)
                add("birthInfo", activity.birthInfo)
                addProperty("chartId", activity.chartId)
                addProperty("year", activity.flowYearMonthly)
                addProperty("lunarMonth", item.lunarMonth)
                addProperty("lang", AppLang.analysisRequestLang(activity))
            }
            // Unlike the hourly job, this calls the API client directly.
            val r = withContext(Dispatchers.IO) { ApiClient.api.analyzeMonthly(body) }
            if (r.isSuccessful && r.body()?.success == true) {
                val obj = r.body()?.data as? JsonObject
                // data.resultId is preferred and the top-level resultId is the fallback; if both
                // are absent, the else branch reloads results without polling.
                val resultId = obj?.get("resultId")?.asInt ?: r.body()?.resultId
                if (resultId != null) {
                    // The "monthly" tag and the item's resultKey are passed on to pollFlowResult,
                    // and its callback runs once polling finishes.
                    activity.pollFlowResult(resultId, item.resultKey, "monthly") {
                        activity.flowMonthlyAnalyzingKey = null
                        activity.loadFlowMonthlyResults()
                    }
                } else {
                    activity.runOnUiThread {
                        activity.flowMonthlyAnalyzingKey = null
                        activity.loadFlowMonthlyResults()
                        activity.refreshFlowMonthlyList()
                    }
                }
            } else {
                activity.runOnUiThread {
                    activity.flowMonthlyAnalyzingKey = null
                    activity.refreshFlowMonthlyList()
                    var msg = activity.getString(R.string.request_failed)
                    msg = FriendlyError.friendlyMessage(r, msg)
                    val shown = FriendlyError.compactDecimalNoiseInMessage(msg)
                    // The insufficient-times check reads the full message, and the user sees the
                    // compacted one.
                    if (FriendlyError.isInsufficientAnalysisTimesMessage(msg)) {
                        activity.showInsufficientAnalysisTimesDialog(shown)
                    } else {
                        Toast.makeText(activity, shown, Toast.LENGTH_LONG).show()
                    }
                }
            }
        } catch (e: Exception) {
            activity.runOnUiThread {
                activity.flowMonthlyAnalyzingKey = null
                activity.refreshFlowMonthlyList()
                // This toast shows the exception's own message when it has one, and the generic
                // analysis-failed text only when the message is null.
                Toast.makeText(activity, e.message ?: activity.getString(R.string.analysis_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
