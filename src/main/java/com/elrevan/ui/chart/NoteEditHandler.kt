/*
 * Callable that opens the activity's edit-note dialog for the note it receives, reusing the list,
 * section root, result type and key fixed at construction.
 */
package com.elrevan.ui.chart

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class NoteEditHandler(
    private val activity: AnalysisActivity,
    private val notesList: RecyclerView,
    private val sectionRoot: View,
    private val resultType: String,
    private val resultKey: String?
) : (AnalysisNoteItem) -> Unit {
    override fun invoke(note: AnalysisNoteItem) {
        activity.showEditNoteDialog(note, notesList, sectionRoot, resultType, resultKey)
    }
}
