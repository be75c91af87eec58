/*
 * Shows a user's divination history as a list fetched from the server, and opens a detail screen
 * for a tapped entry. onCreate resolves the user id, binds the views and calls loadList. loadList
 * fetches on the IO dispatcher, turns the JSON list into HistoryRow values and hands them to
 * HistoryAdapter, or shows a message instead. Tapping a row launches the detail activity through
 * detailLauncher, and an OK result from it runs loadList again. Every coroutine runs in scope,
 * which onDestroy cancels.
 */
package com.elrevan.ui.divination

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.TrackingHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DivinationHistoryActivity : AppCompatActivity() {

    /**
     * Resolved in onCreate; 0 means no user was found, and the screen closes before any loading.
     */
    private var userId = 0
    /**
     * Main-dispatcher scope owned by this activity; onDestroy cancels it, ending any fetch still
     * in progress.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    private lateinit var recycler: RecyclerView
    private lateinit var empty: TextView
    private lateinit var progress: ProgressBar

    /**
     * The lambda reads detailLauncher only when a row is tapped, so that field being declared
     * below is fine; the detail screen receives this userId and the row's record id.
     */
    private val adapter = HistoryAdapter { recordId ->
        val i = Intent(this, DivinationHistoryDetailActivity::class.java)
            .putExtra("userId", userId)
            .putExtra("recordId", recordId)
        detailLauncher.launch(i)
    }

    // Reload the list when the detail screen reports a change
    private val detailLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) loadList()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_divination_history)
        TrackingHelper.trackPageEnter(this, "/pages/divination/divination", "算卦历史")

        // The intent extra wins and shared preferences are the fallback; if both give 0, the
        // activity finishes without binding views or loading, so the lateinit view fields stay
        // unset.
        userId = intent.getIntExtra("userId", 0)
        if (userId == 0) {
            userId = getSharedPreferences("elrevan", MODE_PRIVATE).getInt("userId", 0)
        }
        if (userId == 0) {
            finish()
            return
        }

        findViewById<TextView>(R.id.divination_history_toolbar_back).setOnClickListener { finish() }
        recycler = findViewById(R.id.divination_history_recycler)
        empty = findViewById(R.id.divination_history_empty)
        progress = findViewById(R.id.divination_history_progress)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        loadList()
    }

    override fun onDestroy() {
        TrackingHelper.trackPageLeave(this, "/pages/divination/divination", "算卦历史")
        scope.cancel()
        super.onDestroy()
    }

    private fun loadList() {
        scope.launch {
            // Each call starts by showing only the spinner, so a reload after the detail screen
            // also clears any earlier list or message.
            progress.visibility = View.VISIBLE
            recycler.visibility = View.GONE
            empty.visibility = View.GONE
            try {
                // Only the network call runs on IO; the parsing below runs back on Main.
                val response = withContext(Dispatchers.IO) {
                    ApiClient.api.getDivinationHistory(userId)
                }
                if (response.isSuccessful && response.body()?.success == true) {
                    val data = response.body()?.data
                    // A missing data object or list key yields an empty array, which ends in the
                    // empty-state message rather than the failure message.
                    val arr = data?.getAsJsonArray("list") ?: JsonArray()
                    val items = mutableListOf<HistoryRow>()
                    for (el in arr) {
                        // Entries that are not objects, or that lack a non-null id, are skipped,
                        // so the list can be shorter than the array.
                        if (!el.isJsonObject) continue
                        val o = el.asJsonObject
                        val id = o.get("id")?.takeIf { !it.isJsonNull }?.asInt ?: continue
                        // A missing, null or blank preview becomes a dash: for example, "  " trims
                        // to "" and shows "—". Name and createdAt stay empty instead.
                        val preview = o.get("questionPreview")?.takeIf { !it.isJsonNull }?.asString
                            ?.trim().orEmpty().ifEmpty { "—" }
                        val createdAt = o.get("createdAt")?.takeIf { !it.isJsonNull }?.asString
                            ?.trim().orEmpty()
                        val name = o.get("name")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                        items.add(HistoryRow(id, preview, name, createdAt))
                    }
                    withContext(Dispatchers.Main) {
                        progress.visibility = View.GONE
                        if (items.isEmpty()) {
                            empty.setText(R.string.divination_history_empty)
                            empty.visibility = View.VISIBLE
                            recycler.visibility = View.GONE
                        } else {
                            empty.visibility = View.GONE
                            recycler.visibility = View.VISIBLE
                            adapter.submit(items)
                        }
                    }
                } else {
                    // Reached for a non-success HTTP status, or when the body's success flag is
                    // not true; recycler is already GONE from the start of loadList.
                    withContext(Dispatchers.Main) {
                        progress.visibility = View.GONE
                        empty.setText(R.string.divination_history_load_failed)
                        empty.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the request or from parsing, such as an id that is not a number,
                // show the same failure message as a rejected response.
                withContext(Dispatchers.Main) {
                    progress.visibility = View.GONE
                    empty.setText(R.string.divination_history_load_failed)
                    empty.visibility = View.VISIBLE
                    recycler.visibility = View.GONE
                }
            }
        }
    }

    /**
     * One parsed list entry; preview is never empty after parsing, while name and createdAt may
     * be.
     */
    private data class HistoryRow(
        val id: Int,
        val preview: String,
        val name: String,
        val createdAt: String,
    )

    private inner class HistoryAdapter(
        private val onPick: (Int) -> Unit,
    ) : RecyclerView.Adapter<HistoryAdapter.VH>() {

        private var items: List<HistoryRow> = emptyList()

        /**
         * Replaces the whole list and rebinds every row, with no diffing.
         */
        fun submit(list: List<HistoryRow>) {
            items = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_divination_history, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val preview: TextView = itemView.findViewById(R.id.divination_history_item_preview)
            private val name: TextView = itemView.findViewById(R.id.divination_history_item_name)
            private val time: TextView = itemView.findViewById(R.id.divination_history_item_time)

            fun bind(row: HistoryRow) {
                preview.text = row.preview
                // An empty name is shown as a single space rather than as empty text.
                name.text = row.name.ifEmpty { " " }
                time.text = row.createdAt
                // The listener is reset on each bind, so a recycled holder reports the id of the
                // row it currently shows.
                itemView.setOnClickListener { onPick(row.id) }
            }
        }
    }
}
