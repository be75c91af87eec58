/*
 * Sends an analyzeDaily request for one lunar day, built from the activity's chart data, birth
 * info and selected flow year and month, then hands any returned result id to the activity's
 * polling. Except for that hand-off, whose callback clears flowDailyAnalyzingKey and reloads
 * results, each outcome clears the key on the UI thread.
 */
package com.elrevan.ui.chart

import android.widget.Toast
import com.google.gson.JsonObject
import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 單日流日分析請求（analyzeDaily）。 */
internal class FlowDailyAnalysis(
    private val activity: AnalysisActivity,
    private val item: AnalysisActivity.FlowDailyItem,
) {

    suspend fun run() {
        try {
            val body = JsonObject().apply {
                add("chartData", activity.chartData); add("birthInfo", activity.birthInfo)
                addProperty("chartId", activity.chartId); addProperty("year", activity.flowYearDaily)
                addProperty("lunarMonth", activity.flowDailyMonth)
                addProperty("lunarDay", item.lunarDay); addProperty("lang", AppLang.analysisRequestLang(activity))
            }
            // Only the network call moves to Dispatchers.IO; the branches below post their UI work
            // through runOnUiThread.
            val resp = withContext(Dispatchers.IO) { ApiClient.api.analyzeDaily(body) }
            if (resp.isSuccessful && resp.body()?.success == true) {
                // Prefers data.resultId, else the top-level resultId; a non-numeric data value
                // makes asInt throw into the catch below.
                val taskId = (resp.body()?.data as? JsonObject)?.get("resultId")?.asInt ?: resp.body()?.resultId
                // With no id there is nothing to poll, so results are reloaded at once.
                if (taskId != null) {
                    activity.pollFlowResult(taskId, item.resultKey, "daily") {
                        activity.flowDailyAnalyzingKey = null
                        activity.loadFlowDailyResults()
                    }
                } else activity.runOnUiThread { activity.flowDailyAnalyzingKey = null; activity.loadFlowDailyResults(); activity.refreshFlowDailyList() }
            } else activity.runOnUiThread {
                activity.flowDailyAnalyzingKey = null; activity.refreshFlowDailyList()
                val detail = com.elrevan.api.FriendlyError.friendlyMessage(
                    resp,
                    activity.getString(R.string.request_failed),
                )
                val msg = com.elrevan.api.FriendlyError.compactDecimalNoiseInMessage(detail)
                // The check reads the raw detail while the user sees the compacted msg, as a
                // dialog or else a long toast.
                if (com.elrevan.api.FriendlyError.isInsufficientAnalysisTimesMessage(detail)) {
                    activity.showInsufficientAnalysisTimesDialog(msg)
                } else {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                }
            }
        } catch (_: Exception) { activity.runOnUiThread { activity.flowDailyAnalyzingKey = null; activity.refreshFlowDailyList(); Toast.makeText(activity, activity.getString(R.string.analysis_failed), Toast.LENGTH_SHORT).show() } }
    }
}
