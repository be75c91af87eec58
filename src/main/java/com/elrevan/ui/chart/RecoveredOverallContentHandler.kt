/*
 * Applies a recovered overall analysis result on the UI thread, but only while the activity is
 * alive and rid is still the pending overall id. It clears that pending id both in memory and in
 * persisted storage. It then applies preview flags and personality titles from data, and swaps the
 * loading views for the result sections. Finally it binds and loads notes and feedback for the
 * overall section.
 */
package com.elrevan.ui.chart

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elrevan.R

/**
 * Shows the overall analysis result once its content has arrived.
 */
@Suppress("DEPRECATION")
internal class RecoveredOverallContentHandler(
    private val activity: AnalysisActivity,
    private val rid: Int,
    private val data: Any?
) : (String) -> Unit {
    override fun invoke(content: String) {
        activity.runOnUiThread {
            if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
            // Unlike the poll handler, a null pending id also rejects the result. For example, if
            // rid is 7, the result is shown only while the pending id is exactly 7.
            if (activity.overallAnalysisPendingResultId != rid) return@runOnUiThread
            activity.overallAnalysisPendingResultId = null
            activity.clearPersistedOverallPendingResultId()
            activity.applyReportPreviewFlags(data)
            val titles = activity.collectFreePreviewTitles(data)
            if (titles.isNotEmpty()) {
                activity.personalityFreeTitles = titles
                activity.personalityUnlocked = activity.getSharedPreferences("elrevan", Context.MODE_PRIVATE).getBoolean(
                    "elrevan_personality_unlocked_" + activity.chartId, false
                )
            }
            activity.findViewById<View>(R.id.analysis_loading_row_overall).visibility = View.GONE
            activity.findViewById<ProgressBar>(R.id.analysis_progress_overall).visibility = View.GONE
            activity.findViewById<TextView>(R.id.analysis_status_overall).visibility = View.GONE
            activity.setOverallResultSections(content)
            activity.findViewById<View>(R.id.analysis_ai_label_overall).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.analysis_overall_sections_container).visibility = View.VISIBLE
            // This is set before updateOverallButtonVisibility is called, so that call runs with
            // the result already marked as present.
            activity.hasOverallResult = true
            activity.updateOverallButtonVisibility()
            activity.findViewById<View>(R.id.analysis_section_overall).visibility = View.VISIBLE
            // Binding comes before loading. Both calls use the overall section view under the key
            // "overall" with a null third argument.
            activity.bindNotesFeedbackSection(activity.findViewById<View>(R.id.analysis_section_overall), "overall", null)
            activity.loadNotesAndFeedbackForSection(activity.findViewById<View>(R.id.analysis_section_overall), "overall", null)
        }
    }
}
