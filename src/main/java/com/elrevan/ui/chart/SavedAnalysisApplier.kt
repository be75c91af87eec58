/*
 * Applies analysis text to the activity's overall section. The preview-cut flag and remaining
 * count are fixed at construction, and each call hides the sample banner, renders the text, shows
 * the section and loads its notes and feedback.
 */
package com.elrevan.ui.chart

import android.view.View
import com.elrevan.R

internal class SavedAnalysisApplier(
    private val activity: AnalysisActivity,
    private val previewCut: Boolean,
    private val previewRemaining: Int
) : (String) -> Unit {
    override fun invoke(content: String) {
        // Every step touches views or activity state, so all run on the UI thread.
        activity.runOnUiThread {
            activity.reportPreviewCut = previewCut
            // The remaining count is zeroed when not cut, so (false, 120) stores 0.
            activity.reportPreviewRemainingChars = if (previewCut) previewRemaining else 0
            activity.overallShowSample = false
            activity.findViewById<View>(R.id.analysis_overall_sample_banner).visibility = View.GONE
            // Empty content shows a fallback string instead of blank sections.
            val text = content.ifEmpty { activity.getString(R.string.analysis_no_content_fallback) }
            activity.setOverallResultSections(text)
            activity.hasOverallResult = true
            activity.updateOverallButtonVisibility()
            activity.findViewById<View>(R.id.analysis_ai_label_overall).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.analysis_overall_sections_container).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.analysis_section_overall).visibility = View.VISIBLE
            activity.bindNotesFeedbackSection(activity.findViewById<View>(R.id.analysis_section_overall), "overall", null)
            activity.loadNotesAndFeedbackForSection(activity.findViewById<View>(R.id.analysis_section_overall), "overall", null)
        }
    }
}
