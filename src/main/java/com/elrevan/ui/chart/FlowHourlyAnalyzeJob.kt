/*
 * Submits one hourly flow analysis for the chosen time slot, then hands the returned result id to
 * the activity's polling, or reloads results when no id comes back. run builds the request body
 * from the activity's chart data, birth info, chart id, hourly year, lunar month and day, plus the
 * item's timeIndex. It sends the request on the IO dispatcher. Every outcome path clears
 * flowHourlyAnalyzingKey, which ends the in-progress state for this item.
 */
package com.elrevan.ui.chart

import android.widget.Toast
import com.google.gson.JsonObject
import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.api.FriendlyError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 流时分析提交。 */
internal class FlowHourlyAnalyzeJob(
    private val activity: AnalysisActivity,
    private val item: AnalysisActivity.FlowHourlyItem,
) {
    suspend fun run() {
        try {
            val body = JsonObject().apply {
                add("chartData", activity.chartData)
                add("birthInfo", activity.birthInfo)
                addProperty("chartId", activity.chartId)
                addProperty("year", activity.flowYearHourly)
                addProperty("lunarMonth", activity.flowHourlyMonth)
                addProperty("lunarDay", activity.flowHourlyDay)
                addProperty("timeIndex", item.timeIndex)
                addProperty("lang", AppLang.analysisRequestLang(activity))
            }
            // The network call runs on Dispatchers.IO, so the UI updates below go through
            // runOnUiThread or the polling callback.
            val r = withContext(Dispatchers.IO) { HourlyAnalyzeRequest(body).fetch() }
            if (r.isSuccessful && r.body()?.success == true) {
                val obj = r.body()?.data as? JsonObject
                // The id is read from data.resultId first and falls back to the top-level
                // resultId; for example, data {resultId: 42} yields 42 whatever the top level
                // holds.
                val resultId = obj?.get("resultId")?.asInt ?: r.body()?.resultId
                if (resultId != null) {
                    // Here the key is cleared and results are reloaded only in the completion
                    // callback, after polling ends.
                    activity.pollFlowResult(resultId, item.resultKey, "hourly") {
                        activity.flowHourlyAnalyzingKey = null
                        activity.loadFlowHourlyResults()
                    }
                } else {
                    activity.runOnUiThread {
                        activity.flowHourlyAnalyzingKey = null
                        activity.loadFlowHourlyResults()
                        activity.refreshFlowHourlyList()
                    }
                }
            } else {
                activity.runOnUiThread {
                    activity.flowHourlyAnalyzingKey = null
                    activity.refreshFlowHourlyList()
                    var msg = activity.getString(R.string.request_failed)
                    msg = FriendlyError.friendlyMessage(r, msg)
                    val shown = FriendlyError.compactDecimalNoiseInMessage(msg)
                    // The test uses the full message, while the dialog or toast shows the
                    // compacted text.
                    if (FriendlyError.isInsufficientAnalysisTimesMessage(msg)) {
                        activity.showInsufficientAnalysisTimesDialog(shown)
                    } else {
                        Toast.makeText(activity, shown, Toast.LENGTH_LONG).show()
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including a resultId that is not a number, lands here and shows a
            // generic failure toast rather than the exception text.
            activity.runOnUiThread {
                activity.flowHourlyAnalyzingKey = null
                activity.refreshFlowHourlyList()
                Toast.makeText(activity, activity.getString(R.string.analysis_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
