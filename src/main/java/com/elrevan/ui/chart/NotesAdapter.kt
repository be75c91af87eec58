/*
 * Shows analysis notes in a RecyclerView. Each holder inflates one row layout, and binding puts a
 * note's creation time and content into it. Tapping a row passes that note to the caller's onEdit
 * callback.
 */
package com.elrevan.ui.chart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrevan.R

internal class NotesAdapter(
    private var items: List<AnalysisNoteItem>,
    private val onEdit: (AnalysisNoteItem) -> Unit
) : RecyclerView.Adapter<NotesAdapter.VH>() {

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val noteDate: TextView = itemView.findViewById(R.id.note_date)
        val noteContent: TextView = itemView.findViewById(R.id.note_content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.analysis_note_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // getOrNull guards against a position beyond the list, so the row is left unbound instead
        // of throwing.
        val item = items.getOrNull(position) ?: return
        holder.noteDate.text = formatNoteDate(holder.itemView.context, item.createdAt)
        holder.noteContent.text = item.content
        // The listener is set again on every bind, so a recycled row reports the note it now
        // shows.
        holder.itemView.setOnClickListener { onEdit(item) }
    }

    override fun getItemCount(): Int = items.size
}
