/*
 * Loads a summary for one chart and shows it as plain text, then lets the user export the same
 * summary as a PDF link. onCreate reads the ids and result selectors from the intent and fetches
 * the summary on the IO dispatcher. It renders each section as a bracketed title followed by its
 * lines. The parsed data, birthInfo and summaryLabel are kept in fields so the export button can
 * rebuild its request body from them. Pressing export before the fetch succeeds sends an empty
 * birthInfo, an empty section array and the default label.
 */
package com.elrevan.ui.chart

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.ui.util.SecureWindowHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemoryCardActivity : AppCompatActivity() {

    /**
     * Coroutines resume on the main thread, so they can touch views directly; onDestroy cancels
     * this scope so pending requests stop updating a destroyed activity.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Both ids stay 0 when the intent lacks the extra, and 0 is passed to the API unchanged.
     */
    var chartId: Int = 0
    internal var userId: Int = 0
    private var summaryData: JsonObject? = null
    private var birthInfo: JsonObject? = null
    private var summaryLabel: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memory_card)
        with(SecureWindowHelper) { enableSecureWindowWithScreenshotToast() }
        // Set before any request, so an export pressed while loading still sends a readable label.
        summaryLabel = getString(R.string.memory_card_summary_overall_default)
        TrackingHelper.trackPageEnter(this, "/pages/memory-card/memory-card", "报告摘要")

        findViewById<View>(R.id.toolbar_back)?.findViewById<View>(R.id.toolbar_back_btn)
            ?.setOnClickListener {
                finish()
            }

        chartId = intent.getIntExtra("chartId", 0)
        userId = intent.getIntExtra("userId", 0)
        // A missing or blank resultType becomes "overall"; a blank resultKey becomes null, so an
        // empty string and a missing extra are treated alike.
        val resultType = intent.getStringExtra("resultType")?.takeIf { it.isNotBlank() } ?: "overall"
        val resultKey = intent.getStringExtra("resultKey")?.takeIf { it.isNotBlank() }

        findViewById<ProgressBar>(R.id.mc_progress).visibility = View.VISIBLE

        scope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    ApiClient.api.getMemoryCardSummary(chartId, userId, resultType, resultKey)
                }
                // The spinner is hidden before the success check, so it stops on both the success
                // and the error branch.
                findViewById<ProgressBar>(R.id.mc_progress).visibility = View.GONE
                val body = response.body()
                if (response.isSuccessful && body?.success == true) {
                    val data = body.data
                    // Data may arrive as a JsonObject or as a Map; a Map is turned into a JSON
                    // tree, and any other shape leaves summaryData null, which ends in the
                    // empty-sections message.
                    summaryData = when (data) {
                        is JsonObject -> data
                        is Map<*, *> -> Gson().toJsonTree(data).asJsonObject
                        else -> null
                    }
                    // The export handler uses the same fallback, so a summary sent under
                    // sections is shown here and exported too.
                    val sections = summaryData?.getAsJsonArray("summarySections") 
                        ?: summaryData?.getAsJsonArray("sections")
                    
                    val sb = StringBuilder()
                    
                    if (sections != null) {
                        // A section with title "A" and lines ["x","y"] appends "【A】\n\nx\ny\n\n";
                        // a missing title gives "【】". An element that is not an object throws and
                        // lands in the catch below.
                        for (s in sections) {
                            val sObj = s.asJsonObject
                            val title = sObj.get("title")?.asString ?: ""
                            
                            // 兼容 lines 或 content 字段
                            val linesArray = sObj.get("lines")?.asJsonArray ?: sObj.get("content")?.asJsonArray
                            
                            sb.append("【$title】\n\n")
                            linesArray?.forEach { line -> sb.append(line.asString).append("\n") }
                            sb.append("\n")
                        }
                    }
                    
                    // The builder is empty only when no section array was found or it has no
                    // entries, because every section appends at least its brackets.
                    if (sb.isEmpty()) {
                        sb.append(getString(R.string.memory_card_empty_sections))
                    }

                    birthInfo = summaryData?.getAsJsonObject("birthInfo")
                    summaryLabel = summaryData?.get("summaryLabel")?.asString
                        ?: getString(R.string.memory_card_summary_overall_default)
                    // Trimming drops the blank lines left after the last section.
                    findViewById<TextView>(R.id.mc_content).text = sb.toString().trim()
                } else {
                    findViewById<TextView>(R.id.mc_content).text =
                        FriendlyError.friendlyMessage(response, getString(R.string.memory_card_load_summary_failed))
                }
            } catch (e: Exception) {
                // Covers failures of the request and of parsing alike, and shows one generic
                // network message.
                findViewById<ProgressBar>(R.id.mc_progress).visibility = View.GONE
                findViewById<TextView>(R.id.mc_content).text = getString(R.string.friendly_network_error)
            }
        }

        findViewById<Button>(R.id.mc_export_pdf).setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/memory-card/memory-card", "保存PDF", "")
            // Missing parts are replaced by empty JSON, so the body always has all four keys.
            val bi = birthInfo ?: JsonObject()
            val mcSections = summaryData?.getAsJsonArray("summarySections")
                ?: summaryData?.getAsJsonArray("sections")
            val body = JsonObject().apply {
                add("birthInfo", bi)
                // Sections are always sent under summarySections, even when the response carried
                // them under sections.
                add("summarySections", mcSections ?: JsonArray())
                addProperty("summaryLabel", summaryLabel)
                addProperty("lang", AppLang.divinationRequestLang(this@MemoryCardActivity))
            }
            findViewById<ProgressBar>(R.id.mc_progress).visibility = View.VISIBLE
            scope.launch {
                try {
                    val resp = withContext(Dispatchers.IO) { ApiClient.api.getMemoryCardPdf(body) }
                    findViewById<ProgressBar>(R.id.mc_progress).visibility = View.GONE
                    // 优先取 body 顶层的 fileUrl，再取 data 内的 fileUrl
                    val url = resp.body()?.fileUrl
                        ?: resp.body()?.data?.get("fileUrl")?.asString
                    // Needs both an HTTP success and a non-empty URL; the PDF itself is opened by
                    // whatever app handles the view intent.
                    if (resp.isSuccessful && !url.isNullOrEmpty()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        Toast.makeText(this@MemoryCardActivity, getString(R.string.pdf_open_in_browser_hint), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            this@MemoryCardActivity,
                            FriendlyError.friendlyMessage(resp, getString(R.string.memory_card_pdf_failed)),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                } catch (e: Exception) {
                    findViewById<ProgressBar>(R.id.mc_progress).visibility = View.GONE
                    Toast.makeText(this@MemoryCardActivity, getString(R.string.friendly_network_error), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Up navigation only closes this screen, like the toolbar back button.
     */
    override fun onSupportNavigateUp(): Boolean { finish(); return true }

    override fun onDestroy() {
        with(SecureWindowHelper) { disableSecureWindow() }
        // Cancelling here stops both the summary job and any export job still running.
        scope.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        // Leave is tracked on every pause, while enter is tracked only in onCreate.
        TrackingHelper.trackPageLeave(this, "/pages/memory-card/memory-card", "报告摘要")
        super.onPause()
    }
}
