/*
 * Refreshes the history screen. It first reads quota and pricing into activity fields, then
 * replaces the list from the predictions endpoint and shows or hides the empty view.
 */
package com.elrevan.ui.liuren

import android.view.View
import android.widget.TextView
import com.google.gson.JsonArray
import com.elrevan.R
import com.elrevan.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadLiurenHistory(empty: TextView, activity: LiurenHistoryActivity, adapter: LiurenHistoryActivity.HistAdapter) {
    // A failed quota request becomes null, so the list still loads. Each field changes only when
    // its key is present and otherwise keeps its previous value.
    val quotaResp = withContext(Dispatchers.IO) { runCatching { ApiClient.api.liurenPredictionQuota(activity.tzOffsetHours()) }.getOrNull() }
    quotaResp?.let { resp -> resp.body()?.get("creditQuestion")?.let { activity.creditQuestion = it.asDouble }; resp.body()?.get("interpretFreeQuotaRemaining")?.let { activity.interpretFreeQuotaRemaining = it.asInt }; resp.body()?.get("interpretEffectiveDeduct")?.let { activity.interpretEffectiveDeduct = it.asDouble } }
    val resp = withContext(Dispatchers.IO) { ApiClient.api.liurenPredictions(1, 50) }
    if (resp.isSuccessful && resp.body() != null) {
        // A missing "data" array counts as empty, so the list is cleared.
        val dataArr = resp.body()!!.getAsJsonArray("data") ?: JsonArray()
        activity.items.clear(); for (i in 0 until dataArr.size()) activity.items.add(dataArr[i].asJsonObject)
        // On a failed response the old items stay, but the empty message is shown over them.
        adapter.notifyDataSetChanged(); empty.visibility = if (activity.items.isNotEmpty()) View.GONE else View.VISIBLE
    } else { empty.visibility = View.VISIBLE; empty.text = activity.getString(R.string.liuren_history_empty) }
}
