/*
 * Binds each manifest book to a row that shows its title and, when saved progress exists, a
 * continue hint. Tapping a row hands the book to the click callback. Progress is read with the
 * manifest version, so it matches the key the reader saves under.
 */
package com.elrevan.ui.book

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrevan.R

class BundledBookRecyclerAdapter(
    private val manifest: BundledBooksManifest,
    private val onClick: (BundledBookInfo) -> Unit
) : RecyclerView.Adapter<BundledBookRecyclerAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_bundled_book_title)
        val sub: TextView = view.findViewById(R.id.item_bundled_book_sub)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_bundled_book, parent, false)
        return Holder(v)
    }

    override fun getItemCount(): Int = manifest.books.size

    /**
     * Offsets of 12 or less count as not started, so a tiny scroll shows no hint. The sub view is
     * set to GONE explicitly because holders are reused across rows.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val book = manifest.books[position]
        val ctx = holder.itemView.context
        holder.title.text = book.title
        val y = BundledBookProgressStore.loadScrollY(ctx, book.id, manifest.version)
        if (y > 12) {
            holder.sub.visibility = View.VISIBLE
            holder.sub.text = ctx.getString(R.string.bundled_book_continue_hint)
        } else {
            holder.sub.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { onClick(book) }
    }
}
