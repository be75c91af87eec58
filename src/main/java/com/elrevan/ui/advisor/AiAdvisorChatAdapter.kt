/*
 * A RecyclerView adapter that draws each chat message as a bubble and, while showThinking returns
 * true, one extra trailing row holding thinkingLabel. It keeps the caller's list reference, so
 * changes to that list show up only once the caller notifies the adapter.
 */
package com.elrevan.ui.advisor

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elrevan.R

class AiAdvisorChatAdapter(
    private val items: List<AiAdvisorChatMsg>,
    private val showThinking: () -> Boolean,
    private val thinkingLabel: String,
) : RecyclerView.Adapter<AiAdvisorChatAdapter.VH>() {

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val bubble: TextView = v.findViewById(R.id.ai_msg_bubble)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_advisor_message, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The thinking row sits one past the last message; with 3 messages it is position 3 and
        // the count is 4.
        val thinking = showThinking() && position == items.size
        // Assumes the bubble's parent in the item layout is a FrameLayout.
        val lp = holder.bubble.layoutParams as FrameLayout.LayoutParams
        // Width, gravity and maxWidth are reset on every bind because holders are recycled; every
        // bubble is full width and start-aligned, whatever the sender.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.START
        holder.bubble.maxWidth = Integer.MAX_VALUE
        if (thinking) {
            holder.bubble.text = thinkingLabel
            holder.bubble.alpha = 0.85f
            holder.bubble.setBackgroundResource(R.drawable.bg_ai_msg_ai)
        } else {
            val msg = items[position]
            // Restores full opacity, since a recycled holder may last have shown the dimmed
            // thinking row.
            holder.bubble.alpha = 1f
            // User text is shown as typed; only AI replies go through formatForDisplay.
            holder.bubble.text = if (msg.isUser) msg.text else AiAdvisorDisplayFormat.formatForDisplay(msg.text)
            if (msg.isUser) holder.bubble.setBackgroundResource(R.drawable.bg_ai_msg_user)
            else holder.bubble.setBackgroundResource(R.drawable.bg_ai_msg_ai)
        }
        holder.bubble.layoutParams = lp
    }

    /**
     * showThinking is called again on each call, so it must not change between a count query and
     * the binds that follow.
     */
    override fun getItemCount(): Int = items.size + if (showThinking()) 1 else 0
}
