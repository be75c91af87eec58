/*
 * Dispatches an analysis request on the IO dispatcher, reads the result id and processing status
 * from the response, and hands them to the caller on the UI thread. When the server neither
 * returns an id nor reports processing, or the call throws, it hides the row, progress bar and
 * status views. It then restores the label's action controls and shows an error message.
 */
package com.elrevan.ui.chart

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiResponse
import com.elrevan.api.FriendlyError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends one analysis request chosen by label. It then reports the outcome through onSubmitted, or
 * restores the section's idle UI and shows the server's message. Any label other than "overall" or
 * "decadal" (that is, "yearly") uses the yearly analysis endpoint.
 */
internal suspend fun AnalysisActivity.requestAnalysis(
    label: String,
    body: JsonObject,
    onSubmitted: (resultId: Int?, isProcessing: Boolean) -> Unit,
    rowId: Int,
    progressId: Int,
    statusId: Int
) {
    try {
        // The label only picks which endpoint receives the same body. Just the network call runs
        // on IO; the parsing below runs in the caller's context.
        val response = when (label) {
            "overall" -> withContext(Dispatchers.IO) { requestChartAnalysis(body) }
            "decadal" -> withContext(Dispatchers.IO) { requestDecadalAnalysis(body) }
            else -> withContext(Dispatchers.IO) { requestYearlyAnalysis(body) }
        }
        // A missing body, or one that is not an ApiResponse, gives a null result, so resultId
        // becomes null and isProcessing false, and the request is handled as failed.
        val result = response.body() as? ApiResponse<*>
        // The result id and status may be top-level or inside the data object.
        val resultId = result?.resultId
            ?: ((result?.data as? JsonObject)?.get("resultId")?.asInt)
        // Either status counts: a body whose top-level status is "queued" but whose data.status is
        // "processing" still yields true.
        val isProcessing = (result?.status == "processing") ||
            (((result?.data as? JsonObject)?.get("status")?.asString) == "processing")
        runOnUiThread {
            // The persisted id is cleared for any overall response not reporting processing, even
            // one that did return a resultId.
            if (label == "overall" && !isProcessing) {
                // Request failed to start generation: clear persistence so status reflects reality.
                clearPersistedOverallPendingResultId()
            }
            // onSubmitted is posted before the idle-UI restore below, and it also runs for failed
            // responses, where it receives null and false.
            onSubmitted(resultId, isProcessing)
        }
        // A returned resultId without processing status is not handled as failure here; only the
        // absence of both restores the idle UI.
        if (resultId == null && !isProcessing) {
            runOnUiThread {
                findViewById<View>(rowId).visibility = View.GONE
                findViewById<ProgressBar>(progressId).visibility = View.GONE
                findViewById<TextView>(statusId).visibility = View.GONE
                when (label) {
                    "overall" -> {
                        updateOverallButtonVisibility()
                        findViewById<View>(R.id.analysis_ai_label_overall).visibility = View.VISIBLE
                        findViewById<View>(R.id.analysis_overall_sections_container).visibility = View.VISIBLE
                        findViewById<View>(R.id.analysis_section_overall).visibility = View.VISIBLE
                    }
                    "yearly" -> {
                        findViewById<View>(R.id.yearly_action_bar).visibility = View.VISIBLE
                        // The button reads start or continue depending on whether any yearly
                        // results are already held.
                        findViewById<TextView>(R.id.analysis_btn_reanalyze_yearly).text =
                            getString(if (yearlyResults.isEmpty()) R.string.start_analysis else R.string.continue_analysis)
                    }
                    "decadal" -> {
                        findViewById<View>(R.id.decadal_action_bar).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.analysis_btn_reanalyze_decadal).text =
                            getString(if (decadalResults.isEmpty()) R.string.start_analysis else R.string.continue_analysis)
                    }
                }
                // compactDecimalNoiseInMessage changes only the displayed text, while the
                // insufficient-times check below tests the uncompacted rawMsg.
                val rawMsg = FriendlyError.friendlyMessage(response, getString(R.string.analysis_request_failed))
                val msg = FriendlyError.compactDecimalNoiseInMessage(rawMsg)
                setAnalysisMessage(label, msg)
                if (FriendlyError.isInsufficientAnalysisTimesMessage(rawMsg)) {
                    // This case gets a dialog instead of a toast; the section message is set
                    // either way.
                    showInsufficientAnalysisTimesDialog(msg)
                } else {
                    Toast.makeText(this@requestAnalysis, msg, Toast.LENGTH_LONG).show()
                }
            }
        }
    } catch (e: Exception) {
        // Exceptions from the request or from the asInt/asString reads restore the same idle UI as
        // a failed response. onSubmitted is skipped in that case, because these exceptions are
        // thrown before it is reached.
        runOnUiThread {
            findViewById<View>(rowId).visibility = View.GONE
            findViewById<ProgressBar>(progressId).visibility = View.GONE
            findViewById<TextView>(statusId).visibility = View.GONE
            when (label) {
                "overall" -> {
                    updateOverallButtonVisibility()
                    findViewById<View>(R.id.analysis_ai_label_overall).visibility = View.VISIBLE
                    findViewById<View>(R.id.analysis_overall_sections_container).visibility = View.VISIBLE
                    findViewById<View>(R.id.analysis_section_overall).visibility = View.VISIBLE
                }
                "yearly" -> {
                    findViewById<View>(R.id.yearly_action_bar).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.analysis_btn_reanalyze_yearly).text =
                        getString(if (yearlyResults.isEmpty()) R.string.start_analysis else R.string.continue_analysis)
                }
                "decadal" -> {
                    findViewById<View>(R.id.decadal_action_bar).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.analysis_btn_reanalyze_decadal).text =
                        getString(if (decadalResults.isEmpty()) R.string.start_analysis else R.string.continue_analysis)
                }
            }
            // Both the section message and the toast use the generic network error text, not any
            // server message.
            setAnalysisMessage(label, FriendlyError.networkError(this))
            Toast.makeText(this, FriendlyError.networkError(this), Toast.LENGTH_LONG).show()
        }
    }
}
