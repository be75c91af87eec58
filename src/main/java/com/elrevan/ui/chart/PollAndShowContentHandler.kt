/*
 * Receives the text of a polled analysis result and, on the UI thread, hides the matching loading
 * row, progress bar and status text, writes the text into an optional result view and passes it to
 * onDone. The section it serves is chosen by comparing progressId with view ids. For the overall
 * section it also clears the pending overall result id, applies preview flags from data and
 * reloads personality unlock state. For the decadal section it clears the pending decadal poll.
 */
package com.elrevan.ui.chart

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elrevan.R

/**
 * Shows a polled analysis result once its content has arrived.
 */
@Suppress("DEPRECATION")
internal class PollAndShowContentHandler(
    private val activity: AnalysisActivity,
    private val progressId: Int,
    private val resultId: Int,
    private val data: Any?,
    private val rowId: Int,
    private val statusId: Int,
    private val resultTextViewId: Int?,
    private val onDone: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(content: String) {
        activity.runOnUiThread {
            // A result is dropped only when a different overall id is pending; a null pending id
            // still lets it through.
            if (progressId == R.id.analysis_progress_overall) {
                // A newer overall request is pending; ignore this stale result
                if (activity.overallAnalysisPendingResultId != null &&
                    activity.overallAnalysisPendingResultId != resultId
                ) return@runOnUiThread
                activity.overallAnalysisPendingResultId = null
                activity.clearPersistedOverallPendingResultId()
                activity.applyReportPreviewFlags(data)
                val titles = activity.collectFreePreviewTitles(data)
                if (titles.isNotEmpty()) {
                    activity.personalityFreeTitles = titles
                    // The unlock flag is read per chart id and defaults to false. It is refreshed
                    // only when data yields at least one free preview title.
                    activity.personalityUnlocked = activity.getSharedPreferences("elrevan", Context.MODE_PRIVATE).getBoolean(
                        "elrevan_personality_unlocked_" + activity.chartId, false
                    )
                }
            }
            if (progressId == R.id.analysis_progress_decadal) {
                activity.pendingDecadalPoll = null
                activity.clearPersistedDecadalPending()
            }
            activity.findViewById<View>(rowId).visibility = View.GONE
            activity.findViewById<ProgressBar>(progressId).visibility = View.GONE
            activity.findViewById<TextView>(statusId).visibility = View.GONE
            if (resultTextViewId != null) {
                // An empty string shows the fallback text instead of leaving the view blank.
                activity.findViewById<TextView>(resultTextViewId).text = content.ifEmpty { activity.getString(R.string.analysis_no_content_fallback) }
            }
            onDone(content)
            // This flag is reset only after onDone has run, so onDone still sees its earlier
            // value.
            if (progressId == R.id.analysis_progress_overall) activity.overallPollSubmitSegment = false
        }
    }
}
