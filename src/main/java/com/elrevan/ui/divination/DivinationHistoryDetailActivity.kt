/*
 * Shows one saved divination record, lets the user pay to have it interpreted, and lets them
 * delete it. onCreate reads the user and record ids, then loadDetail fetches the record and hands
 * it to renderDetail. renderDetail fills the text views and, for a six-character lines key, loads
 * hexagram images. The interpret button goes through onPayInterpret, which asks the server for a
 * deduction preview and then either offers a purchase or asks the user to confirm. On
 * confirmation, runInterpretForRecord starts an asynchronous interpretation and polls the record
 * until text arrives. All network work runs in one activity-owned coroutine scope that is
 * cancelled in onDestroy, and the interpretBusy flag keeps the buttons locked while an
 * interpretation is in flight.
 */
package com.elrevan.ui.divination

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.ui.billing.InterpretConfirmHelper
import com.elrevan.ui.billing.PurchaseTimesDialogHelper
import com.elrevan.ui.util.DivinationInterpretFormatter
import com.elrevan.ui.util.DivinationInterpretImageHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class DivinationHistoryDetailActivity : AppCompatActivity() {

    /**
     * Both ids must end up nonzero, or onCreate closes the screen; every request below sends them
     * unchanged.
     */
    private var userId = 0
    private var recordId = 0
    private var linesKeyCached = ""
    /**
     * True from the moment an interpretation request starts until it succeeds or fails.
     * renderDetail and both interpret guards read it, so a second paid request can't start and
     * delete stays off in the meantime.
     */
    private var interpretBusy = false
    /**
     * Main-dispatched scope tied to this activity. Cancelling it in onDestroy also stops a polling
     * loop that is still waiting between requests.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_divination_history_detail)
        TrackingHelper.trackPageEnter(this, "/pages/divination/divination", "算卦记录详情")
        userId = intent.getIntExtra("userId", 0)
        recordId = intent.getIntExtra("recordId", 0)
        // Without a userId extra, the id saved in the "elrevan" preferences is used.
        if (userId == 0) {
            userId = getSharedPreferences("elrevan", MODE_PRIVATE).getInt("userId", 0)
        }
        // A zero in either id means the record can't be fetched, so the screen closes before any
        // view is wired.
        if (userId == 0 || recordId == 0) {
            finish()
            return
        }
        findViewById<TextView>(R.id.divination_detail_toolbar_back).setOnClickListener { finish() }
        findViewById<android.widget.Button>(R.id.divination_detail_btn_delete).setOnClickListener { confirmDelete() }
        findViewById<android.widget.Button>(R.id.divination_detail_btn_interpret).setOnClickListener { onPayInterpret() }
        loadDetail()
    }

    override fun onDestroy() {
        TrackingHelper.trackPageLeave(this, "/pages/divination/divination", "算卦记录详情")
        // Cancelled after the leave is tracked; the image and purchase helpers are handed this
        // same scope, so their coroutines stop with it.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Language code sent with every interpretation request, taken from AppLang for this context.
     */
    private fun divinationLang(): String = AppLang.divinationRequestLang(this)

    private fun loadDetail() {
        val progress = findViewById<ProgressBar>(R.id.divination_detail_progress)
        val scroll = findViewById<ScrollView>(R.id.divination_detail_scroll)
        val interpretBtn = findViewById<android.widget.Button>(R.id.divination_detail_btn_interpret)
        val deleteBtn = findViewById<android.widget.Button>(R.id.divination_detail_btn_delete)
        // The content stays hidden and delete stays off until the record arrives, so a delete can
        // never target a record that failed to load.
        progress.visibility = View.VISIBLE
        scroll.visibility = View.GONE
        interpretBtn.visibility = View.GONE
        deleteBtn.isEnabled = false
        scope.launch {
            try {
                val res = withContext(Dispatchers.IO) {
                    ApiClient.api.getDivinationHistoryDetail(recordId, userId)
                }
                withContext(Dispatchers.Main) {
                    progress.visibility = View.GONE
                    // An HTTP error and a body whose success flag isn't true both count as failure
                    // and close the screen.
                    if (!res.isSuccessful || res.body()?.success != true) {
                        Toast.makeText(
                            this@DivinationHistoryDetailActivity,
                            getString(R.string.divination_history_load_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                        return@withContext
                    }
                    // A successful reply without data also closes the screen, but without a toast.
                    val o = res.body()?.data ?: run {
                        finish()
                        return@withContext
                    }
                    // Delete is enabled only after the record has rendered.
                    renderDetail(o)
                    deleteBtn.isEnabled = true
                    scroll.visibility = View.VISIBLE
                }
            } catch (_: Exception) {
                withContext(Dispatchers.Main) {
                    progress.visibility = View.GONE
                    Toast.makeText(
                        this@DivinationHistoryDetailActivity,
                        getString(R.string.divination_history_load_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        }
    }

    private fun renderDetail(o: JsonObject) {
        // Each field may be absent or JSON null; either case becomes an empty string after
        // trimming.
        val question = o.get("question")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        val interpretation = o.get("interpretation")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        val name = o.get("name")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        val linesKey = o.get("linesKey")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        linesKeyCached = linesKey
        val created = o.get("createdAt")?.takeIf { !it.isJsonNull }?.asString?.trim()

        // Empty parts are dropped before joining. For example, name "A", linesKey "101010" and no
        // createdAt give "A · 101010", and with no parts at all the line gets a single space.
        val metaParts = listOf(name, linesKey, created ?: "").filter { it.isNotEmpty() }
        findViewById<TextView>(R.id.divination_detail_meta).text =
            if (metaParts.isEmpty()) " " else metaParts.joinToString(" · ")
        findViewById<TextView>(R.id.divination_detail_question).text =
            if (question.isNotEmpty()) question else "—"

        val interpretView = findViewById<TextView>(R.id.divination_detail_interpret)
        val interpretBtn = findViewById<android.widget.Button>(R.id.divination_detail_btn_interpret)
        // A stored interpretation hides the pay button. An empty one shows it, with its label and
        // enabled state taken from interpretBusy, so a re-render during a request keeps it locked.
        if (interpretation.isNotEmpty()) {
            interpretView.text = DivinationInterpretFormatter.toSpanned(this, interpretation)
            interpretBtn.visibility = View.GONE
        } else {
            interpretView.text = getString(R.string.divination_history_pending_hint)
            interpretBtn.visibility = View.VISIBLE
            interpretBtn.isEnabled = !interpretBusy
            interpretBtn.text = if (interpretBusy) {
                getString(R.string.divination_interpret_busy)
            } else {
                getString(R.string.divination_interpret)
            }
        }
        findViewById<android.widget.Button>(R.id.divination_detail_btn_delete).isEnabled = !interpretBusy
        interpretView.setLineSpacing(0f, 1.55f)

        val imgContainer = findViewById<LinearLayout>(R.id.divination_detail_interpret_images)
        // The container is cleared on every render, so re-rendering after an interpretation
        // doesn't stack a second set of images.
        DivinationInterpretImageHelper.clear(imgContainer)
        // Only a lines key of exactly six characters is sent to the hexagram endpoint; any other
        // length leaves the container empty.
        if (linesKey.length == 6) {
            scope.launch {
                try {
                    val hRes = withContext(Dispatchers.IO) {
                        ApiClient.api.getDivinationHexagram(linesKey)
                    }
                    val data = hRes.body()?.data
                    if (hRes.isSuccessful && data != null) {
                        DivinationInterpretImageHelper.populateFromHexData(
                            scope, this@DivinationHistoryDetailActivity, imgContainer, data, name.ifEmpty { null }
                        )
                    }
                } catch (_: Exception) {
                    // A failed image load just leaves the container empty, and the text already
                    // shown stays in place.
                    DivinationInterpretImageHelper.clear(imgContainer)
                }
            }
        }
    }

    private fun onPayInterpret() {
        // Ignores taps while an interpretation is running.
        if (interpretBusy) return
        TrackingHelper.trackAction(this, "/pages/divination/divination", "点击按钮", "历史解读")
        scope.launch {
            try {
                val body = JsonObject().apply {
                    addProperty("userId", userId)
                    addProperty("type", "divination")
                }
                val previewRes = withContext(Dispatchers.IO) {
                    ApiClient.api.getDeductPreview(body)
                }
                // Without a preview there is no charge to show, so the flow stops here and nothing
                // is requested.
                if (!previewRes.isSuccessful || previewRes.body()?.success != true) {
                    Toast.makeText(
                        this@DivinationHistoryDetailActivity,
                        getString(R.string.get_deduct_info_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                    return@launch
                }
                val preview = InterpretConfirmHelper.parseDeductPreviewData(previewRes.body()?.data)
                // Non-members whose balance can't cover the deduction are offered a purchase instead
                val low = !preview.isMember && preview.deduct > 0 && preview.balance + 1e-9 < preview.deduct
                if (low) {
                    val price = PurchaseTimesDialogHelper.fetchUnitPriceOrDefault(this@DivinationHistoryDetailActivity)
                    PurchaseTimesDialogHelper.show(
                        this@DivinationHistoryDetailActivity,
                        userId,
                        scope,
                        price,
                        "/pages/divination/divination",
                        {},
                        getString(R.string.analysis_times_insufficient_message)
                    )
                } else {
                    // Otherwise the user confirms the charge described by the preview, and only
                    // the OK button starts the interpretation.
                    val msg = InterpretConfirmHelper.divinationConfirmMessage(this@DivinationHistoryDetailActivity, preview)
                    AlertDialog.Builder(this@DivinationHistoryDetailActivity)
                        .setTitle(getString(R.string.divination_confirm_title))
                        .setMessage(msg)
                        .setPositiveButton(getString(R.string.ok)) { _, _ ->
                            runInterpretForRecord()
                        }
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show()
                }
            } catch (_: Exception) {
                // Any exception in the preview or dialog steps ends with a generic network
                // message.
                Toast.makeText(
                    this@DivinationHistoryDetailActivity,
                    FriendlyError.networkError(this@DivinationHistoryDetailActivity),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Restores both buttons after a failed interpretation. A successful one goes through
     * renderDetail instead, which hides the pay button.
     */
    private fun resetPayInterpretButtonEnabled() {
        findViewById<android.widget.Button>(R.id.divination_detail_btn_interpret)?.apply {
            isEnabled = true
            text = getString(R.string.divination_interpret)
        }
        findViewById<android.widget.Button>(R.id.divination_detail_btn_delete)?.isEnabled = true
    }

    private fun runInterpretForRecord() {
        // Two confirm dialogs can be open at once, and the second can be answered while the first
        // request is running, so the flag is checked again here.
        if (interpretBusy) return
        interpretBusy = true
        val interpretBtn = findViewById<android.widget.Button>(R.id.divination_detail_btn_interpret)
        interpretBtn.isEnabled = false
        interpretBtn.text = getString(R.string.divination_interpret_busy)
        findViewById<android.widget.Button>(R.id.divination_detail_btn_delete).isEnabled = false
        findViewById<ProgressBar>(R.id.divination_detail_progress).visibility = View.VISIBLE
        scope.launch {
            try {
                val o = withContext(Dispatchers.IO) {
                    requestInterpretWithPolling(recordId)
                }
                withContext(Dispatchers.Main) {
                    // The flag is cleared before renderDetail so that, if the returned record
                    // somehow lacks text, the pay button comes back enabled.
                    interpretBusy = false
                    findViewById<ProgressBar>(R.id.divination_detail_progress).visibility = View.GONE
                    renderDetail(o)
                }
            } catch (e: HttpException) {
                withContext(Dispatchers.Main) {
                    interpretBusy = false
                    findViewById<ProgressBar>(R.id.divination_detail_progress).visibility = View.GONE
                    resetPayInterpretButtonEnabled()
                    val msg = e.response()?.let { r ->
                        FriendlyError.friendlyMessage(r, getString(R.string.divination_failed))
                    } ?: getString(R.string.divination_failed)
                    Toast.makeText(this@DivinationHistoryDetailActivity, msg, Toast.LENGTH_LONG).show()
                }
            } catch (e: IllegalStateException) {
                withContext(Dispatchers.Main) {
                    interpretBusy = false
                    findViewById<ProgressBar>(R.id.divination_detail_progress).visibility = View.GONE
                    resetPayInterpretButtonEnabled()
                    Toast.makeText(
                        this@DivinationHistoryDetailActivity,
                        e.message ?: getString(R.string.divination_failed),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (_: Exception) {
                withContext(Dispatchers.Main) {
                    interpretBusy = false
                    findViewById<ProgressBar>(R.id.divination_detail_progress).visibility = View.GONE
                    resetPayInterpretButtonEnabled()
                    Toast.makeText(
                        this@DivinationHistoryDetailActivity,
                        FriendlyError.networkError(this@DivinationHistoryDetailActivity),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Starts the interpretation with async set to true and returns the record once it has text. If
     * the first reply already carries an interpretation, that reply is returned at once; otherwise
     * the record is polled. HTTP errors throw HttpException, and every other failure throws
     * IllegalStateException, which runInterpretForRecord reports separately.
     */
    private suspend fun requestInterpretWithPolling(rid: Int): JsonObject {
        val body = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("recordId", rid)
            addProperty("lang", divinationLang())
            addProperty("async", true)
        }
        val first = ApiClient.api.interpretDivination(body)
        if (!first.isSuccessful) throw HttpException(first)
        val b = first.body() ?: throw IllegalStateException(getString(R.string.divination_failed))
        if (!b.success) throw IllegalStateException(b.message ?: getString(R.string.divination_failed))
        val firstData = b.data ?: throw IllegalStateException(getString(R.string.divination_failed))
        if (!firstData.get("interpretation")?.takeIf { !it.isJsonNull }?.asString?.trim().isNullOrEmpty()) return firstData
        // The reply may name another record to poll; without a recordId field the original id is
        // used.
        val targetRecordId = firstData.get("recordId")?.asInt ?: rid
        // Poll the record every 2 seconds until the interpretation is ready
        for (i in 0 until 120) {
            if (i > 0) delay(2000)
            val poll = ApiClient.api.getDivinationHistoryDetail(
                targetRecordId,
                userId,
                System.currentTimeMillis()
            )
            if (!poll.isSuccessful) throw HttpException(poll)
            val pb = poll.body() ?: throw IllegalStateException(getString(R.string.divination_failed))
            if (!pb.success) {
                throw IllegalStateException(pb.message ?: getString(R.string.divination_poll_status_failed))
            }
            // A reply with no data is not an error here; the loop simply tries again after the
            // next pause.
            val obj = pb.data ?: continue
            val interp = obj.get("interpretation")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
            val status = obj.get("status")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
            // This status ends polling with an error, and any interpretation text sent with it
            // becomes the message.
            if (status == "失败") {
                throw IllegalStateException(interp.ifEmpty { getString(R.string.divination_interpret_failed_short) })
            }
            if (interp.isNotEmpty()) return obj
        }
        throw IllegalStateException(getString(R.string.divination_interpret_timeout_history))
    }

    private fun confirmDelete() {
        AlertDialog.Builder(this)
            .setMessage(R.string.divination_history_delete_confirm)
            .setPositiveButton(R.string.confirm_delete) { _, _ -> performDelete() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun performDelete() {
        scope.launch {
            val ok = try {
                val res = withContext(Dispatchers.IO) {
                    ApiClient.api.deleteDivinationHistory(recordId, userId)
                }
                // Only an HTTP success whose body reports success counts; any exception counts as
                // failure.
                res.isSuccessful && res.body()?.success == true
            } catch (_: Exception) {
                false
            }
            withContext(Dispatchers.Main) {
                if (ok) {
                    TrackingHelper.trackAction(this@DivinationHistoryDetailActivity, "/pages/divination/divination", "点击按钮", "历史记录删除")
                    Toast.makeText(this@DivinationHistoryDetailActivity, getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
                    // RESULT_OK is returned to the caller before closing. On failure the screen
                    // stays open, so the user can retry.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Toast.makeText(this@DivinationHistoryDetailActivity, getString(R.string.divination_history_delete_failed), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
