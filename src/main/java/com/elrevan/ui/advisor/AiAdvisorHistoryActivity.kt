/*
 * Fetches advisor history records from ApiClient, lists them in a RecyclerView, and lets the user
 * open or delete an entry. onCreate registers the result launcher, builds HistAdapter over the
 * shared items list, and calls load. load refills that same list in place and notifies the
 * adapter, so the activity and adapter always read one list object. Opening a row starts the
 * detail screen through detailLauncher, and an OK result from it reloads the list; a confirmed
 * delete calls the delete endpoint and then reloads.
 */
package com.elrevan.ui.advisor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiAdvisorHistoryActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "AiAdvisorHistory"
        private const val PAGE_PATH = "/pages/ai-advisor/history"
        private const val PAGE_TITLE = "命理顾问历史"
    }

    /**
     * This exact list object is handed to HistAdapter, so it must be changed in place with clear
     * and addAll; assigning a new list here would leave the adapter showing stale rows.
     */
    private val items = mutableListOf<JsonObject>()

    private lateinit var adapter: HistAdapter
    private lateinit var detailLauncher: ActivityResultLauncher<Intent>

    override fun onResume() {
        super.onResume()
        TrackingHelper.trackPageEnter(this, PAGE_PATH, PAGE_TITLE)
    }

    override fun onPause() {
        TrackingHelper.trackPageLeave(this, PAGE_PATH, PAGE_TITLE)
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Registration has to happen here in onCreate, before the activity is started. Only
            // RESULT_OK triggers a reload, so backing out of the detail screen leaves the current
            // list untouched.
            detailLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { res ->
                if (res.resultCode == Activity.RESULT_OK) load()
            }
            setContentView(R.layout.activity_ai_advisor_history)
            val tb = findViewById<MaterialToolbar>(R.id.toolbar)
            tb.setTitle(R.string.ai_advisor_history_title)
            tb.setNavigationOnClickListener { finish() }
            tb.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            val rv = findViewById<RecyclerView>(R.id.ai_history_list)
            // The two lambdas receive the record id read from a row, so HistAdapter never touches
            // the API or navigation itself.
            adapter = HistAdapter(
                items,
                { id -> openDetail(id) },
                { id -> confirmDelete(id) }
            )
            rv.layoutManager = LinearLayoutManager(this)
            rv.adapter = adapter
            load()
        } catch (e: Exception) {
            Log.e(TAG, "onCreate failed", e)
            Toast.makeText(this, R.string.ai_advisor_history_load_failed, Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun load() {
        lifecycleScope.launch {
            try {
                // The network call runs on the IO dispatcher; everything that touches views or
                // items runs back on Main.
                val res = withContext(Dispatchers.IO) { ApiClient.api.getAiAdvisorHistory() }
                var empty = false
                withContext(Dispatchers.Main) {
                    items.clear()
                    // empty starts true and becomes false only when a successful response parses
                    // to at least one record. For example, HTTP 200 with success false leaves
                    // empty true, so the empty view shows but no toast appears, because
                    // res.isSuccessful is true.
                    empty = true
                    if (res.isSuccessful && res.body()?.success == true) {
                        items.addAll(AdvisorJsonHelpers.parseHistoryList(res.body()?.data))
                        empty = items.isEmpty()
                    }
                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.ai_history_empty).visibility =
                        if (empty) android.view.View.VISIBLE else android.view.View.GONE
                    // Only report an error when the request failed and nothing is shown.
                    if (empty && !res.isSuccessful) {
                        // With Retrofit, body() is null for a non-2xx response, so this usually
                        // falls back to the FriendlyError network message.
                        val msg = res.body()?.message?.trim()?.takeIf { it.isNotEmpty() }
                            ?: FriendlyError.networkError(this@AiAdvisorHistoryActivity)
                        Toast.makeText(this@AiAdvisorHistoryActivity, msg, Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                // A thrown call or parse error clears the list and shows the empty view, so rows
                // from an earlier load are not left on screen.
                Log.e(TAG, "load failed", e)
                withContext(Dispatchers.Main) {
                    items.clear()
                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.ai_history_empty).visibility = android.view.View.VISIBLE
                    // Prefers the exception's own message when it is not blank.
                    val msg = e.message?.trim()?.takeIf { it.isNotEmpty() }
                        ?: FriendlyError.networkError(this@AiAdvisorHistoryActivity)
                    Toast.makeText(this@AiAdvisorHistoryActivity, msg, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun openDetail(id: Int) {
        TrackingHelper.trackAction(this, PAGE_PATH, "点击按钮", "历史详情")
        detailLauncher.launch(
            Intent(this, AiAdvisorHistoryDetailActivity::class.java).putExtra("record_id", id)
        )
    }

    private fun confirmDelete(id: Int) {
        AlertDialog.Builder(this)
            .setMessage(R.string.ai_advisor_delete_confirm)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                TrackingHelper.trackAction(this, PAGE_PATH, "点击按钮", "历史记录删除")
                lifecycleScope.launch {
                    try {
                        // The delete response is not checked. Any returned response leads to a
                        // reload, and only a thrown exception shows the failure toast.
                        withContext(Dispatchers.IO) { ApiClient.api.deleteAiAdvisorHistory(id) }
                        load()
                    } catch (e: Exception) {
                        Toast.makeText(
                            this@AiAdvisorHistoryActivity,
                            R.string.ai_advisor_delete_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Holds the caller's list by reference and only reads it, relying on the activity's
     * notifyDataSetChanged after each refill.
     */
    private class HistAdapter(
        private val rows: List<JsonObject>,
        private val onOpen: (Int) -> Unit,
        private val onDelete: (Int) -> Unit
    ) : RecyclerView.Adapter<HistAdapter.VH>() {

        /**
         * Looks up each row's child views once per holder, so binding does not repeat findViewById
         * calls.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val subject: TextView = v.findViewById(R.id.hist_subject)
            val q: TextView = v.findViewById(R.id.hist_question)
            val preview: TextView = v.findViewById(R.id.hist_preview)
            val t: TextView = v.findViewById(R.id.hist_time)
            val del: View = v.findViewById(R.id.hist_delete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_advisor_history, parent, false)
            return VH(v)
        }

        /**
         * Holders are recycled, so every optional view gets its visibility set on both branches;
         * otherwise a row could keep the hidden or shown state of an earlier record.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            val o = rows[position]
            val ctx = holder.itemView.context
            val selfLabel = ctx.getString(R.string.relation_self)
            val subjectName = AdvisorJsonHelpers.stringOr(o, "subjectName").trim()
            if (subjectName.isNotEmpty()) {
                holder.subject.visibility = android.view.View.VISIBLE
                // The raw relation value is turned into a label with the localized self label
                // available, then combined with the name through the format string.
                val rel = AdvisorSubjects.formatRelationLabel(AdvisorJsonHelpers.stringOr(o, "relation"), selfLabel)
                holder.subject.text = ctx.getString(
                    R.string.ai_advisor_hist_subject_fmt,
                    subjectName,
                    rel
                )
            } else {
                holder.subject.visibility = android.view.View.GONE
            }
            holder.q.text = AdvisorJsonHelpers.stringOr(o, "question")
            val prev = AdvisorJsonHelpers.stringOr(o, "answerPreview").trim()
            if (prev.isNotEmpty()) {
                holder.preview.visibility = android.view.View.VISIBLE
                holder.preview.text = prev
            } else {
                holder.preview.visibility = android.view.View.GONE
            }
            holder.t.text = AiAdvisorDisplayFormat.formatHistoryCreatedAt(
                AdvisorJsonHelpers.stringOr(o, "createdAt")
            )
            // Listeners are replaced on every bind so they capture this row's id. Ids of zero or
            // below make both clicks do nothing, so neither callback ever gets a non-positive id.
            val rid = AdvisorJsonHelpers.intOr(o, "id")
            holder.itemView.setOnClickListener { if (rid > 0) onOpen(rid) }
            holder.del.setOnClickListener { if (rid > 0) onDelete(rid) }
        }

        override fun getItemCount() = rows.size
    }
}
