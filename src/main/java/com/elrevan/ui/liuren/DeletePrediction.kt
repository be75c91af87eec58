/*
 * Deletes a prediction on the server. Only after a successful response does it remove the row
 * locally, keep the expanded index aligned and update the empty view.
 */
package com.elrevan.ui.liuren

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.elrevan.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deletePrediction(activity: LiurenHistoryActivity, pos: Int, adapter: LiurenHistoryActivity.HistAdapter, empty: TextView, predictionId: Int) {
    val del = withContext(Dispatchers.IO) { ApiClient.api.liurenDeletePrediction(predictionId) }
    if (!del.isSuccessful) {
        val msg = del.errorBody()?.string().orEmpty()
        // Shows the server's "error" field when the body parses and the value is not blank. A
        // parse failure or a blank value shows the generic failure text.
        Toast.makeText(activity, runCatching { with(activity) { parseJsonObjectOrNull(msg)?.get("error").asSafeString() }.ifBlank { null } }.getOrNull() ?: "删除失败", Toast.LENGTH_SHORT).show()
        return
    }
    if (pos in activity.items.indices) {
        // A deleted expanded row collapses, and an expanded row below it shifts up. For example,
        // with row 5 expanded, deleting row 2 leaves row 4 expanded.
        activity.items.removeAt(pos); if (activity.expandedIndex == pos) activity.expandedIndex = -1
        else if (activity.expandedIndex > pos) activity.expandedIndex--
        adapter.notifyItemRemoved(pos); adapter.notifyItemRangeChanged(pos, activity.items.size - pos)
    }; empty.visibility = if (activity.items.isNotEmpty()) View.GONE else View.VISIBLE
}
