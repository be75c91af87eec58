/*
 * Shows one saved advisor history record, fetched from the server by the id in the launching
 * intent, and lets the user delete it. onCreate reads the id, wires the toolbar and delete button,
 * then starts loadDetail only for a positive id. The recordId field is shared by the load and
 * delete coroutines, both launched in lifecycleScope. Deletion goes through a confirmation dialog
 * before deleteRecord calls the API, and success returns RESULT_OK to the caller. A failed load
 * shows a toast and closes the screen.
 */
package com.elrevan.ui.advisor

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiAdvisorHistoryDetailActivity : AppCompatActivity() {

    /**
     * Id of the record to show and delete; it stays 0 when the extra is missing, and onCreate
     * treats that as invalid.
     */
    private var recordId = 0

    companion object {
        /**
         * Intent extra key the launching code must set to a positive int id.
         */
        const val EXTRA_ID = "record_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_advisor_history_detail)

        recordId = intent.getIntExtra(EXTRA_ID, 0)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.ai_advisor_history_title)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        findViewById<Button>(R.id.detail_delete).setOnClickListener { confirmDelete() }

        // A zero or negative id, including the default 0 for a missing extra, closes the screen
        // before any request is made.
        if (recordId <= 0) {
            finish()
            return
        }
        loadDetail()
    }

    override fun onResume() {
        super.onResume()
        TrackingHelper.trackPageEnter(this, "/pages/ai-advisor/history", "命理顾问历史详情")
    }

    override fun onPause() {
        TrackingHelper.trackPageLeave(this, "/pages/ai-advisor/history", "命理顾问历史详情")
        super.onPause()
    }

    private fun loadDetail() {
        lifecycleScope.launch {
            try {
                // The network call runs on the IO dispatcher, and the coroutine then resumes on
                // the main thread.
                val resp = withContext(Dispatchers.IO) {
                    ApiClient.api.getAiAdvisorHistoryDetail(recordId)
                }
                val body = resp.body()
                // An HTTP error, an empty body or success=false all count as failure, and the
                // server message is preferred over the generic network text.
                if (!resp.isSuccessful || body == null || !body.success) {
                    Toast.makeText(
                        this@AiAdvisorHistoryDetailActivity,
                        body?.message ?: FriendlyError.networkError(this@AiAdvisorHistoryDetailActivity),
                        Toast.LENGTH_LONG,
                    ).show()
                    finish()
                    return@launch
                }
                // A successful response with null data leaves the views as laid out and keeps the
                // screen open.
                val data = body.data ?: return@launch
                withContext(Dispatchers.Main) {
                    val selfLabel = getString(R.string.relation_self)
                    val subjectName = AdvisorJsonHelpers.stringOr(data, "subjectName").trim()
                    val relation = AdvisorJsonHelpers.stringOr(data, "relation")
                    val relationLabel = AdvisorSubjects.formatRelationLabel(relation, selfLabel)
                    findViewById<TextView>(R.id.detail_subject).apply {
                        // Because the name was trimmed, a whitespace-only name leaves this view
                        // untouched, just like an empty one.
                        if (subjectName.isNotEmpty()) {
                            visibility = View.VISIBLE
                            text = getString(R.string.ai_advisor_hist_subject_fmt, subjectName, relationLabel)
                        }
                    }
                    val created = AiAdvisorDisplayFormat.formatHistoryCreatedAt(
                        AdvisorJsonHelpers.stringOr(data, "createdAt"),
                    )
                    findViewById<TextView>(R.id.detail_time).apply {
                        // The timestamp view is changed only when formatting yields non-empty
                        // text.
                        if (created.isNotEmpty()) {
                            visibility = View.VISIBLE
                            text = created
                        }
                    }
                    findViewById<TextView>(R.id.detail_question).text =
                        AdvisorJsonHelpers.stringOr(data, "question")
                    findViewById<TextView>(R.id.detail_answer).text =
                        AiAdvisorDisplayFormat.formatForDisplay(AdvisorJsonHelpers.stringOr(data, "answer"))
                }
            } catch (e: Exception) {
                // A blank message falls back to the friendly network error: for example, "  "
                // trims to "", ifEmpty turns it into null, and the elvis operator then picks the
                // fallback.
                Toast.makeText(
                    this@AiAdvisorHistoryDetailActivity,
                    e.message?.trim()?.ifEmpty { null } ?: FriendlyError.networkError(this@AiAdvisorHistoryDetailActivity),
                    Toast.LENGTH_LONG,
                ).show()
                finish()
            }
        }
    }

    private fun confirmDelete() {
        AlertDialog.Builder(this)
            .setMessage(R.string.ai_advisor_delete_confirm)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                TrackingHelper.trackAction(this, "/pages/ai-advisor/history", "点击按钮", "历史记录删除")
                // Deletion starts only from the positive button, and cancel just dismisses the
                // dialog.
                deleteRecord()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun deleteRecord() {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // If this call returns without an exception, the caller gets RESULT_OK and the
                    // screen closes. Any exception keeps the screen open and shows a short toast.
                    ApiClient.api.deleteAiAdvisorHistory(recordId)
                }
                setResult(RESULT_OK)
                finish()
            } catch (e: Exception) {
                Toast.makeText(
                    this@AiAdvisorHistoryDetailActivity,
                    R.string.ai_advisor_delete_failed,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
