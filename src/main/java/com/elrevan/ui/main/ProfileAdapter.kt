/*
 * Shows profile rows in a RecyclerView, each with a name, a relation label, a multi-line info
 * block and select, edit and delete buttons. Taps go to the onAction callback as the row plus one
 * of the strings "select", "edit" or "delete", which the caller must tell apart. update swaps in a
 * new list and redraws every row.
 */
package com.elrevan.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrevan.R

class ProfileAdapter(
    private var items: List<ProfileFragment.ProfileRow>,
    private val onAction: (ProfileFragment.ProfileRow, String) -> Unit
) : RecyclerView.Adapter<ProfileAdapter.VH>() {

    /**
     * No per-item changes are computed, so every visible row is rebound.
     */
    fun update(newItems: List<ProfileFragment.ProfileRow>) {
        items = newItems
        notifyDataSetChanged()
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.item_profile_name)
        val relation: TextView = itemView.findViewById(R.id.item_profile_relation)
        val info: TextView = itemView.findViewById(R.id.item_profile_info)
        val select: TextView = itemView.findViewById(R.id.item_profile_select)
        val edit: TextView = itemView.findViewById(R.id.item_profile_edit)
        val delete: TextView = itemView.findViewById(R.id.item_profile_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        val ctx = holder.itemView.context
        // An empty name shows the unnamed placeholder instead.
        holder.name.text = item.name.ifEmpty { ctx.getString(R.string.unnamed) }
        // 关系：无 relation 字段或 "本人" 都显示为本人标签
        holder.relation.text = when {
            !item.relation.isNullOrBlank() && item.relation != "本人" -> item.relation
            else -> ctx.getString(R.string.relation_self)
        }

        // The info block has up to four lines: gender, solar date and time, lunar date and slot,
        // then birth place. A line is added only when it has data, and a newline goes only between
        // lines that exist. For example, an empty solarDisplay with birthTime "08:30" gives a
        // solar line of just "08:30" with no prefix.
        val solar = StringBuilder()
        if (item.solarDisplay.isNotEmpty()) solar.append(ctx.getString(R.string.solar_prefix)).append(item.solarDisplay)
        if (!item.birthTime.isNullOrEmpty()) {
            if (solar.isNotEmpty()) solar.append(" ")
            solar.append(item.birthTime)
        }
        val lunar = StringBuilder()
        if (item.lunarDisplay.isNotEmpty()) lunar.append(ctx.getString(R.string.lunar_prefix)).append(item.lunarDisplay)
        if (item.timeSlot.isNotEmpty()) { if (lunar.isNotEmpty()) lunar.append(" "); lunar.append(item.timeSlot) }
        val parts = StringBuilder()
        if (item.gender != null) parts.append(ctx.getString(R.string.gender_label)).append(item.gender)
        if (solar.isNotEmpty()) { if (parts.isNotEmpty()) parts.append("\n"); parts.append(solar) }
        if (lunar.isNotEmpty()) { if (parts.isNotEmpty()) parts.append("\n"); parts.append(lunar) }
        // 出生地点：国家 城市
        if (!item.birthCountry.isNullOrEmpty() || !item.birthCity.isNullOrEmpty()) {
            if (parts.isNotEmpty()) parts.append("\n")
            parts.append(ctx.getString(R.string.birth_place_label))
                .append(item.birthCountry ?: "").append(" ").append(item.birthCity ?: "")
        }
        // The trim removes whitespace only at the ends of the whole block, such as the trailing
        // space left when the city is null and the place is the last line.
        holder.info.text = parts.toString().trim()

        // Tapping the row and tapping the select button both send "select".
        holder.itemView.setOnClickListener { onAction(item, "select") }
        holder.select.setOnClickListener { onAction(item, "select") }
        holder.edit.setOnClickListener { onAction(item, "edit") }
        holder.delete.setOnClickListener { onAction(item, "delete") }
    }

    override fun getItemCount(): Int = items.size
}
