/*
 * Builds and shows a dialog listing one row per ledger entry from a JSON array. Elements that are
 * not objects are skipped, and an empty array shows a centered placeholder instead. Each row takes
 * its label and color from the sign of delta and its footer from balanceAfter and createdAt. Both
 * close controls dismiss the dialog through a variable that is assigned once the builder has
 * created it.
 */
package com.elrevan.ui.main

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonArray
import com.elrevan.R
import com.elrevan.api.FriendlyError

fun MyFragment.buildBalanceLedgerDialog(itemsArr: JsonArray) {
    val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_balance_ledger, null)
    val container = dialogView.findViewById<LinearLayout>(R.id.ledger_container)
    container.removeAllViews()
    if (itemsArr.size() == 0) {
        val empty = TextView(requireContext())
        empty.text = getString(R.string.balance_ledger_empty)
        empty.gravity = Gravity.CENTER
        empty.setTextColor(0xFF999999.toInt())
        empty.textSize = 14f
        empty.setPadding(0, 48, 0, 48)
        container.addView(empty)
    } else {
        for (el in itemsArr) {
            if (!el.isJsonObject) continue
            val o = el.asJsonObject
            // If the delta or balanceAfter key is missing, the value becomes 0.0, and the row
            // shows the zero label.
            val delta = o.get("delta")?.asDouble ?: o.get("delta")?.asString?.toDoubleOrNull() ?: 0.0
            val after = o.get("balanceAfter")?.asDouble ?: o.get("balanceAfter")?.asString?.toDoubleOrNull() ?: 0.0
            val summary = o.get("summary")?.asString ?: ""
            val createdAt = o.get("createdAt")?.asString ?: ""
            val row = LayoutInflater.from(requireContext()).inflate(R.layout.item_balance_ledger_row, container, false)
            row.findViewById<TextView>(R.id.ledger_item_summary).text = summary
            // Only the absolute value is formatted, and the chosen format string supplies the
            // sign. For example, a delta of -3 formats 3 and uses the minus format.
            val magnitude = kotlin.math.abs(delta)
            val amtStr = FriendlyError.formatAnalysisTimesAmount(magnitude)
            val deltaLine = when {
                delta > 0 -> getString(R.string.balance_delta_plus_fmt, amtStr)
                delta < 0 -> getString(R.string.balance_delta_minus_fmt, amtStr)
                else -> getString(R.string.balance_delta_zero_times)
            }
            val tvDelta = row.findViewById<TextView>(R.id.ledger_item_delta)
            tvDelta.text = deltaLine
            tvDelta.setTextColor(
                when {
                    // Positive amounts are green, negative amounts are red and zero is grey, all
                    // as opaque ARGB colors.
                    delta > 0 -> 0xFF2E7D32.toInt()
                    delta < 0 -> 0xFFC62828.toInt()
                    else -> 0xFF666666.toInt()
                }
            )
            // The balance after the change keeps its own sign and is shown beside the raw
            // createdAt string.
            val afterStr = FriendlyError.formatAnalysisTimesAmount(after)
            row.findViewById<TextView>(R.id.ledger_item_meta).text =
                getString(R.string.balance_ledger_row_footer_fmt, afterStr, createdAt)
            container.addView(row)
        }
    }
    // The variable is declared before the listeners so that both lambdas can capture it. It is
    // assigned before show(), so a tap always finds the dialog.
    var dlg: AlertDialog? = null
    dialogView.findViewById<View>(R.id.ledger_dialog_header_close).setOnClickListener { dlg?.dismiss() }
    dialogView.findViewById<Button>(R.id.ledger_dialog_btn_close).setOnClickListener { dlg?.dismiss() }
    dlg = AlertDialog.Builder(requireContext())
        .setView(dialogView)
        .create()
    dlg.show()
}
