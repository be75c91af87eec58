/*
 * Shows a list of saved Liuren predictions. Each row can be expanded, one at a time, to show its
 * parsed detail, deleted after a confirmation, and, for question predictions, sent for a paid AI
 * reading. onCreate wires HistAdapter to the shared items list and the expandedIndex field, then
 * starts the history load on the activity scope, which onDestroy cancels. When a row opens,
 * bindDetailRow parses its result_details JSON and tries the hour renderer, then the question
 * renderer, then plain text. The pay flow goes through onPayInterpret, which refreshes the quota
 * fields before the dialog, and runPayInterpret, which merges the returned suggestion into the
 * matching row and rebinds the list.
 */
package com.elrevan.ui.liuren

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.elrevan.R
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.ui.billing.PurchaseTimesDialogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.TimeZone

class LiurenHistoryActivity : AppCompatActivity() {

    /**
     * Scope on the main dispatcher and tied to this activity. Coroutines launched here run UI code
     * on the main thread unless wrapped in withContext(Dispatchers.IO), and all of them stop when
     * onDestroy cancels the scope.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Backing list shared with HistAdapter by reference. Rows are changed in place
     * (runPayInterpret rewrites result_details), so the adapter must be notified after any change.
     */
    internal val items = ArrayList<JsonObject>()
    /**
     * Position of the single expanded row, or -1 when none is open, so at most one row shows its
     * detail at a time.
     */
    internal var expandedIndex: Int = -1
    /**
     * True while an AI reading request is running. It blocks a second onPayInterpret, and pay
     * buttons built during that time are disabled.
     */
    private var interpretBusy = false
    /**
     * These quota figures are overwritten from the quota response in onPayInterpret just before
     * the pay dialog opens. A field keeps its earlier value when its key is absent.
     */
    internal var interpretFreeQuotaRemaining = 0
    internal var creditQuestion = 1.0
    internal var interpretEffectiveDeduct = 1.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_liuren_history)

        // Track page enter
        TrackingHelper.trackPageEnter(this@LiurenHistoryActivity, "/pages/liuren/history", "小六壬历史")

        // Setup toolbar
        findViewById<View>(R.id.toolbar_back)?.findViewById<View>(R.id.toolbar_back_btn)?.setOnClickListener {
            finish()
        }

        val list = findViewById<RecyclerView>(R.id.liuren_hist_list)
        val empty = findViewById<TextView>(R.id.liuren_hist_empty)
        list.layoutManager = LinearLayoutManager(this)
        // lateinit lets the lambdas below refer to adapter before it is assigned. They only run on
        // bind or tap, and by then it is set.
        lateinit var adapter: HistAdapter
        // onToggle closes the row if it was open, otherwise opens it and also rebinds the
        // previously open row so that row collapses. For example, with row 2 open, tapping row 5
        // sets expandedIndex to 5 and refreshes rows 5 and 2.
        adapter = HistAdapter(
            rows = items,
            isExpanded = { idx -> expandedIndex == idx },
            onToggle = { idx ->
                val wasOpen = expandedIndex == idx
                val prevOpen = expandedIndex
                expandedIndex = if (wasOpen) -1 else idx
                adapter.notifyItemChanged(idx)
                if (prevOpen >= 0 && prevOpen != idx) adapter.notifyItemChanged(prevOpen)
            },
            bindDetail = { holder, row -> bindDetailRow(holder, row) },
            onDelete = { pos, row ->
                confirmDelete(pos, row, adapter, empty)
            }
        )
        list.adapter = adapter

        // The history loads asynchronously after the adapter is attached. The loader is handed the
        // empty-state view and the adapter that drive the list.
        scope.launch {
            loadLiurenHistory(empty, this@LiurenHistoryActivity, adapter)
        }
    }

    /**
     * Returns null for text that fails to parse or whose root is not an object, so callers treat
     * malformed, blank or array-shaped details as having no structured detail.
     */
    internal fun parseJsonObjectOrNull(raw: String): JsonObject? {
        return runCatching { JsonParser().parse(raw).asJsonObject }.getOrNull()
    }

    /**
     * Null, JSON null, and elements that cannot be read as a string all become an empty string, so
     * callers can use ifBlank fallbacks without null checks.
     */
    internal fun JsonElement?.asSafeString(): String {
        if (this == null || this.isJsonNull) return ""
        return runCatching { this.asString }.getOrDefault("")
    }

    /**
     * A missing or non-numeric value yields fallback (0 by default), which callers reject as an id
     * through pid <= 0.
     */
    private fun JsonElement?.asSafeInt(fallback: Int = 0): Int {
        if (this == null || this.isJsonNull) return fallback
        return runCatching { this.asInt }.getOrDefault(fallback)
    }

    /**
     * The receiver may be null, and a missing object or a missing key both give an empty string.
     */
    private fun JsonObject?.str(key: String): String {
        return this?.get(key).asSafeString()
    }

    /**
     * Fills the expanded part of a row. detailContent is cleared first because holders are
     * recycled and would otherwise keep views from an earlier row.
     */
    private fun bindDetailRow(holder: HistAdapter.Holder, row: JsonObject) {
        holder.detailQuestion.text = row.str("question").ifBlank { "-" }
        // Falls back from the full datetime to the date alone, then to a dash.
        holder.detailTime.text = row.str("prediction_datetime").ifBlank { row.str("prediction_date").ifBlank { "-" } }

        val pn = row.str("result_name")
        val pnature = row.str("result_nature")
        holder.detailResult.text = "$pn（$pnature）".trim()
        holder.detailMeaning.text = row.str("result_meaning").ifBlank { "-" }

        val det = row.str("result_details")
        holder.detailContent.removeAllViews()

        // Hour-selection details have their own title and return early, so they get no pay button
        // and no disclaimer.
        val isHour = renderHourDetail(holder.detailContent, det)
        if (isHour) {
            holder.detailSectionTitle.text = "时辰解读"
            return
        }
        val isQuestion = renderQuestionDetail(holder.detailContent, det)
        holder.detailSectionTitle.text = "解读"
        // Plain text is shown only when the details are not question-prediction JSON. A question
        // prediction with no renderable sections gets the unlock hint instead.
        if (!isQuestion && det.isNotBlank() && !isQuestionPredictionDetail(det)) {
            holder.detailContent.addView(textBlock(det, indentBody = true))
        } else if (!isQuestion && isQuestionPredictionDetail(det)) {
            holder.detailContent.addView(
                textBlock(getString(R.string.liuren_full_content_unlock_hint))
            )
        }
        // The pay button appears for any question prediction still lacking an aiSuggestion,
        // whether or not sections were rendered above it.
        if (needsAiPayInterpret(det)) {
            holder.detailContent.addView(buildPayInterpretButton(row))
        }
        holder.detailContent.addView(sectionLabel(getString(R.string.liuren_interpret_disclaimer_label)))
        holder.detailContent.addView(
            textBlock(
                getString(R.string.liuren_interpret_disclaimer_content),
                indentBody = true
            )
        )
    }

    /**
     * True only for question-prediction JSON whose result object is missing or has a blank
     * aiSuggestion. For example, {"type":"question-prediction","result":{}} needs a reading, while
     * a non-blank aiSuggestion or any other type does not.
     */
    private fun needsAiPayInterpret(detRaw: String): Boolean {
        if (!isQuestionPredictionDetail(detRaw)) return false
        val det = parseJsonObjectOrNull(detRaw) ?: return false
        val result = det.getAsJsonObject("result") ?: return true
        return result.str("aiSuggestion").trim().isEmpty()
    }

    private fun buildPayInterpretButton(row: JsonObject): Button {
        return Button(this).apply {
            text = getString(R.string.liuren_history_pay_interpret)
            // The enabled state is fixed when the row is bound, so runPayInterpret calls
            // notifyDataSetChanged to rebuild the buttons whenever interpretBusy changes.
            isEnabled = !interpretBusy
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.topMargin = dp(8)
            layoutParams = lp
            setOnClickListener { onPayInterpret(row) }
        }
    }

    /**
     * Builds the AI request body. It returns null when the row lacks a positive id, a question or
     * a result name, and onPayInterpret reports that case with a toast.
     */
    private fun buildAiBodyFromRow(row: JsonObject): JsonObject? {
        val pid = row.get("id").asSafeInt()
        if (pid <= 0) return null
        val q = row.str("question").trim()
        val rn = row.str("result_name").trim()
        if (q.isEmpty() || rn.isEmpty()) return null
        val det = parseJsonObjectOrNull(row.str("result_details"))
        val fromDetailsField = det?.getAsJsonObject("result")?.str("details").orEmpty().trim()
        val body = JsonObject().apply {
            addProperty("question", q)
            addProperty("result_name", rn)
            addProperty("result_nature", row.str("result_nature"))
            addProperty("result_meaning", row.str("result_meaning"))
            // Prefers result.details from the stored JSON and falls back to result_meaning; the
            // key is left out when both are empty. For example, empty details and meaning "m" send
            // result_details "m".
            val resultDetails = if (fromDetailsField.isBlank()) row.str("result_meaning") else fromDetailsField
            if (resultDetails.isNotEmpty()) {
                addProperty("result_details", resultDetails)
            }
            // runPayInterpret reads prediction_id back to find the row to update.
            addProperty("prediction_id", pid)
        }
        return body
    }

    /**
     * Returns the input unchanged unless it is question-prediction JSON. Otherwise it sets
     * result.aiSuggestion, creating result if it is absent, and serializes the object again, after
     * which needsAiPayInterpret is false for that row.
     */
    private fun updateAiSuggestionInDetailRaw(detailRaw: String, aiSuggestion: String): String {
        val det = parseJsonObjectOrNull(detailRaw) ?: return detailRaw
        if (det.str("type") != "question-prediction") return detailRaw
        val result = det.getAsJsonObject("result") ?: JsonObject().also { det.add("result", it) }
        result.addProperty("aiSuggestion", aiSuggestion)
        return det.toString()
    }

    private fun onPayInterpret(row: JsonObject) {
        if (interpretBusy) return
        val body = buildAiBodyFromRow(row)
        if (body == null) {
            Toast.makeText(this, "该记录无法发起解读", Toast.LENGTH_SHORT).show()
            return
        }

        // Track user action
        TrackingHelper.trackAction(this@LiurenHistoryActivity, "/pages/liuren/history", "点击按钮", "历史解读")
        // Quota is fetched off the main thread. The dialog opens even when the quota call yields
        // null, with the fields keeping their earlier values.
        scope.launch {
            val qres = withContext(Dispatchers.IO) {
                fetchLiurenQuota(this@LiurenHistoryActivity)
            }
            qres?.body()?.get("creditQuestion")?.let { creditQuestion = it.asDouble }
            qres?.body()?.get("interpretFreeQuotaRemaining")?.let { interpretFreeQuotaRemaining = it.asInt }
            qres?.body()?.get("interpretEffectiveDeduct")?.let { interpretEffectiveDeduct = it.asDouble }
            withContext(Dispatchers.Main) {
                showPayInterpretDialog(this@LiurenHistoryActivity, body)
            }
        }
    }

    /**
     * Marks the flow busy and rebinds every row, so visible pay buttons are rebuilt as disabled
     * before the request starts.
     */
    internal fun runPayInterpret(body: JsonObject) {
        interpretBusy = true
        findViewById<RecyclerView>(R.id.liuren_hist_list)?.adapter?.notifyDataSetChanged()
        scope.launch {
            var errorMessage = "解读失败"
            val resp = withContext(Dispatchers.IO) { fetchLiurenAiSuggestion(body) }
            // The flag is cleared before the result is handled, so the rebind at either exit
            // rebuilds the buttons as enabled.
            interpretBusy = false
            if (resp.isSuccessful) {
                val suggestion = resp.body()?.get("suggestion")?.takeIf { !it.isJsonNull }?.asString.orEmpty().trim()
                if (suggestion.isNotBlank()) {
                    val pid = body.get("prediction_id").asSafeInt()
                    // Rows are matched by id rather than by position, so the update reaches the
                    // right row even if the list changed during the request. If the row is gone,
                    // the suggestion is dropped.
                    val idx = items.indexOfFirst { it.get("id").asSafeInt() == pid }
                    if (idx >= 0) {
                        val curRaw = items[idx].str("result_details")
                        val merged = updateAiSuggestionInDetailRaw(curRaw, suggestion)
                        items[idx].addProperty("result_details", merged)
                    }
                }
                // On success every row is rebound: the merged row shows its reading, and pay
                // buttons built as disabled while busy come back enabled. The refresh below runs
                // only after a failure.
                findViewById<RecyclerView>(R.id.liuren_hist_list)?.adapter?.notifyDataSetChanged()
                return@launch
            } else {
                // The message comes from the error body's error field. An unparsable body or a
                // blank field leaves the generic message.
                val err = resp.errorBody()?.string().orEmpty()
                val errJson = parseJsonObjectOrNull(err)
                errorMessage = runCatching {
                    val msg = errJson?.get("error").asSafeString()
                    if (msg.isBlank()) "解读失败" else msg
                }.getOrDefault("解读失败")
                val needPurchase = errJson?.get("needPurchase")?.asBoolean == true
                // The purchase dialog opens when the server sets needPurchase or FriendlyError
                // classifies the message as running out of analysis times. Any other error shows
                // only a toast.
                if (needPurchase || FriendlyError.isInsufficientAnalysisTimesMessage(errorMessage)) {
                    // uid is 0 when no user id is stored.
                    val uid = getSharedPreferences("elrevan", MODE_PRIVATE).getInt("userId", 0)
                    val pointPrice = withContext(Dispatchers.IO) {
                        fetchLiurenUnitPrice(this@LiurenHistoryActivity)
                    }
                    val msg = errorMessage.trim().ifEmpty {
                        getString(R.string.billing_insufficient_banner)
                    }
                    PurchaseTimesDialogHelper.show(
                        this@LiurenHistoryActivity,
                        uid,
                        scope,
                        pointPrice,
                        "/pages/liuren/history",
                        { },
                        msg
                    )
                } else {
                    Toast.makeText(this@LiurenHistoryActivity, errorMessage, Toast.LENGTH_SHORT).show()
                }
            }
            findViewById<RecyclerView>(R.id.liuren_hist_list)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Offset of the default time zone at this moment, daylight saving included, in hours. For
     * example, 19800000 ms becomes 5.5.
     */
    internal fun tzOffsetHours(): Double {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0
    }

    private fun formatCostForDialog(cost: Double): String {
        val rounded = kotlin.math.round(cost).toInt()
        return if (kotlin.math.abs(cost - rounded) < 0.0001) rounded.toString() else String.format("%.2f", cost)
    }

    private fun isQuestionPredictionDetail(detRaw: String): Boolean {
        val det = parseJsonObjectOrNull(detRaw) ?: return false
        return det.str("type") == "question-prediction"
    }

    /**
     * Renders the sections of a question prediction. It returns false when the JSON is another
     * type or every section is blank, which lets bindDetailRow pick a fallback.
     */
    private fun renderQuestionDetail(parent: LinearLayout, detRaw: String): Boolean {
        val det = parseJsonObjectOrNull(detRaw) ?: return false
        val type = det.str("type")
        if (type != "question-prediction") return false

        val result = det.getAsJsonObject("result") ?: JsonObject()
        val extended = result.getAsJsonObject("extended") ?: JsonObject()
        // Section fields may sit under result.extended or one level deeper under
        // result.extended.extended; the deeper object is used when present.
        val ex = extended.getAsJsonObject("extended") ?: extended

        val aiSuggestion = result.str("aiSuggestion").trim()
        // Generic details come from result.details, and from the outer extended object when that
        // is blank.
        val genericDetails = result.str("details").ifBlank { extended.str("details") }.trim()
        val basicMeaning = ex.str("basicMeaning").trim()
        val timeJudgment = ex.str("timeJudgment").trim()
        val direction = ex.str("direction").trim()
        val precautions = ex.str("precautions").trim()
        val culturalWisdom = ex.str("culturalWisdom").trim()

        // 依次展示 AI 建议与各解读段落，空段跳过
        val blocks = ArrayList<Pair<String, String>>()
        if (aiSuggestion.isNotBlank()) {
            blocks.add(getString(R.string.liuren_ai_section_label) to aiSuggestion)
        }
        if (genericDetails.isNotBlank()) blocks.add("文化解读（通用）" to genericDetails)
        if (basicMeaning.isNotBlank()) blocks.add("基本含义" to basicMeaning)
        if (timeJudgment.isNotBlank()) blocks.add("时间判断" to timeJudgment)
        if (direction.isNotBlank()) blocks.add("方位判断" to direction)
        if (precautions.isNotBlank()) blocks.add("注意事项" to precautions)
        if (culturalWisdom.isNotBlank()) blocks.add("传统智慧" to culturalWisdom)

        if (blocks.isEmpty()) return false
        for ((title, body) in blocks) {
            parent.addView(sectionLabel(title))
            parent.addView(textBlock(body, indentBody = true))
        }
        return true
    }

    /**
     * Renders each day as a collapsible card of hours. It returns false for other or unparsable
     * types, so the question renderer is tried next.
     */
    private fun renderHourDetail(parent: LinearLayout, detRaw: String): Boolean {
        val det = parseJsonObjectOrNull(detRaw) ?: return false
        val type = det.str("type")
        if (type != "hour-selection-week" && type != "hour-selection") return false

        // A week result carries a week_days array whose days each hold hour_results, while a
        // single-day result keeps display_date and all_hours at the top level. Both are turned
        // into a list of (date, hours) pairs.
        val days = if (type == "hour-selection-week") {
            val weekDays = det.getAsJsonArray("week_days") ?: JsonArray()
            ArrayList<Pair<String, JsonArray>>().apply {
                for (i in 0 until weekDays.size()) {
                    val day = weekDays[i].asJsonObject
                    add(day.str("display_date") to (day.getAsJsonArray("hour_results") ?: JsonArray()))
                }
            }
        } else {
            val singleDate = det.str("display_date")
            val singleList = det.getAsJsonArray("all_hours") ?: JsonArray()
            listOf(singleDate to singleList)
        }

        // Days and hours start collapsed. Only items after the first get a top margin, so spacing
        // appears between siblings and not above the first.
        for ((idx, pair) in days.withIndex()) {
            val dayTitle = pair.first.ifBlank { "当日时辰" }
            val hours = pair.second
            val dayWrap = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(0xFFF8F9FA.toInt())
                setPadding(dp(8), dp(8), dp(8), dp(8))
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    if (idx > 0) topMargin = dp(8)
                }
            }
            val dayHead = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            val dayTitleTv = TextView(this).apply {
                text = dayTitle
                textSize = 13f
                setTextColor(0xFF57534E.toInt())
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                )
            }
            val dayToggle = TextView(this).apply {
                text = "展开时辰"
                textSize = 12f
                setTextColor(0xFF1D4ED8.toInt())
            }
            dayHead.addView(dayTitleTv)
            dayHead.addView(dayToggle)
            dayWrap.addView(dayHead)

            val hourBody = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                visibility = View.GONE
                setPadding(0, dp(6), 0, 0)
            }
            // Day and hour headers toggle on their own, apart from expandedIndex. These open
            // states are lost when the row is rebound, because bindDetailRow rebuilds the views.
            dayHead.isClickable = true
            dayHead.isFocusable = true
            dayHead.setOnClickListener {
                val open = hourBody.visibility != View.VISIBLE
                hourBody.visibility = if (open) View.VISIBLE else View.GONE
                dayToggle.text = if (open) "收起时辰" else "展开时辰"
            }

            for (i in 0 until hours.size()) {
                val h = hours[i].asJsonObject
                // r may be null, and str accepts a null receiver, so lookups fall back to the hour
                // object's own fields. Name, meaning and details prefer the result object, while
                // nature prefers the hour object.
                val r = h.getAsJsonObject("result")
                val hour = h.str("hour")
                val hourTime = h.str("hourTime")
                val name = r.str("name").ifBlank { h.str("result_name") }
                val nature = h.str("nature").ifBlank { r.str("nature") }
                val meaning = r.str("meaning").ifBlank { h.str("meaning") }
                val details = r.str("details").ifBlank { h.str("details") }

                val hourWrap = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    setBackgroundColor(0xFFFFFFFF.toInt())
                    setPadding(dp(8), dp(8), dp(8), dp(8))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        if (i > 0) topMargin = dp(6)
                    }
                }
                val hourHead = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                }
                val hourTitle = TextView(this).apply {
                    text = "$hour（$hourTime）\n$name · $nature"
                    textSize = 13f
                    setTextColor(0xFF1F2937.toInt())
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                }
                val hourToggle = TextView(this).apply {
                    text = "展开"
                    textSize = 12f
                    setTextColor(0xFF1D4ED8.toInt())
                }
                val hourBodyText = TextView(this).apply {
                    // Missing parts are skipped and the trailing newline is trimmed, so an hour
                    // with neither meaning nor details shows empty text.
                    text = buildString {
                        if (meaning.isNotBlank()) append("释义：").append(meaning).append('\n')
                        if (details.isNotBlank()) append(details)
                    }.trim()
                    textSize = 13f
                    setTextColor(0xFF444444.toInt())
                    visibility = View.GONE
                    setPadding(0, dp(8), 0, 0)
                }
                hourHead.addView(hourTitle)
                hourHead.addView(hourToggle)
                hourHead.isClickable = true
                hourHead.isFocusable = true
                hourHead.setOnClickListener {
                    val open = hourBodyText.visibility != View.VISIBLE
                    hourBodyText.visibility = if (open) View.VISIBLE else View.GONE
                    hourToggle.text = if (open) "收起" else "展开"
                }
                hourWrap.addView(hourHead)
                hourWrap.addView(hourBodyText)
                hourBody.addView(hourWrap)
            }
            dayWrap.addView(hourBody)
            parent.addView(dayWrap)
        }
        return true
    }

    /**
     * With indentBody, the text is passed through indentParagraphs so each non-blank line is
     * indented separately.
     */
    private fun textBlock(text: String, indentBody: Boolean = false): TextView =
        TextView(this).apply {
            this.text = if (indentBody) indentParagraphs(text) else text
            textSize = 14f
            setTextColor(0xFF1F2937.toInt())
            setPadding(dp(10), dp(8), dp(10), dp(8))
            setLineSpacing(0f, 1.55f)
            setBackgroundColor(0xFFF8F9FA.toInt())
        }

    private fun sectionLabel(text: String): TextView =
        TextView(this).apply {
            this.text = text
            textSize = 12f
            setTextColor(0xFF8B4513.toInt())
            setPadding(0, dp(8), 0, dp(4))
        }

    /**
     * 按换行拆成段落，去除首尾空白与空段后，逐段缩进再以换行拼接。
     */
    private fun indentParagraphs(raw: String): String {
        // CRLF is normalised first so the split leaves no stray carriage returns. For example, "
        // a\r\n\r\n b " becomes the lines a and b, each passed to ParagraphIndenter.
        val text = raw.replace("\r\n", "\n").trim()
        if (text.isEmpty()) return ""
        return text.split('\n')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString("\n") { ParagraphIndenter(it) }
    }

    /**
     * Converts dp to pixels using the screen density and truncates the result. For example, 8 at
     * density 2.75 gives 22.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    /**
     * A row without a positive id only shows a toast. Otherwise, deletion runs after confirmation,
     * using the position captured when delete was tapped.
     */
    private fun confirmDelete(position: Int, row: JsonObject, adapter: HistAdapter, emptyView: TextView) {
        val pid = row.get("id").asSafeInt()
        if (pid <= 0) {
            Toast.makeText(this, "该记录缺少 id，无法删除", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("删除后不可恢复，是否继续？")
            .setNegativeButton("取消", null)
            .setPositiveButton("删除") { _, _ ->
                // Track user action
                TrackingHelper.trackAction(this@LiurenHistoryActivity, "/pages/liuren/history", "点击按钮", "历史记录删除")
                scope.launch { deletePrediction(this@LiurenHistoryActivity, position, adapter, emptyView, pid) }
            }
            .show()
    }

    /**
     * Cancelling the scope stops any load, quota, reading or delete coroutine that is still
     * running, so none of them touch views after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Track page leave
        TrackingHelper.trackPageLeave(this@LiurenHistoryActivity, "/pages/liuren/history", "小六壬历史")
        scope.cancel()
    }

    /**
     * Keeps no state of its own: expansion, detail binding and deletion go to the activity through
     * the callbacks, and rows is the activity's live list.
     */
    internal class HistAdapter(
        private val rows: List<JsonObject>,
        private val isExpanded: (Int) -> Boolean,
        private val onToggle: (Int) -> Unit,
        private val bindDetail: (Holder, JsonObject) -> Unit,
        private val onDelete: (Int, JsonObject) -> Unit
    ) : RecyclerView.Adapter<HistAdapter.Holder>() {

        class Holder(v: View) : RecyclerView.ViewHolder(v) {
            val q: TextView = v.findViewById(R.id.item_liuren_q)
            val meta: TextView = v.findViewById(R.id.item_liuren_meta)
            val expand: TextView = v.findViewById(R.id.item_liuren_expand)
            val del: View = v.findViewById(R.id.item_liuren_delete)
            val detail: View = v.findViewById(R.id.item_liuren_detail)
            val detailQuestion: TextView = v.findViewById(R.id.item_liuren_detail_question)
            val detailTime: TextView = v.findViewById(R.id.item_liuren_detail_time)
            val detailResult: TextView = v.findViewById(R.id.item_liuren_detail_result)
            val detailMeaning: TextView = v.findViewById(R.id.item_liuren_detail_meaning)
            val detailSectionTitle: TextView = v.findViewById(R.id.item_liuren_detail_section_title)
            val detailContent: LinearLayout = v.findViewById(R.id.item_liuren_detail_content)
        }

        /**
         * A copy of the activity's helper, needed because this nested class cannot call the
         * activity's member extensions.
         */
        private fun JsonElement?.asSafeString(): String {
            if (this == null || this.isJsonNull) return ""
            return runCatching { this.asString }.getOrDefault("")
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_liuren_history, parent, false)
            return Holder(root)
        }

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = rows[position]
            val question = item.get("question")
            val resultName = item.get("result_name")
            val predictionDateTime = item.get("prediction_datetime")
            val predictionDate = item.get("prediction_date")
            holder.q.text = question.asSafeString()
            val resultNameText = resultName.asSafeString()
            val dTime = predictionDateTime.asSafeString()
            val dOnly = predictionDate.asSafeString()
            // The datetime is preferred. When it is blank and a date exists, the text is rebuilt
            // with the date after the dot instead.
            holder.meta.text = "$resultNameText · $dTime"
            if (dTime.isBlank() && dOnly.isNotBlank()) holder.meta.text = "$resultNameText · $dOnly"
            val opened = isExpanded(position)
            holder.expand.text = if (opened) "收起" else "展开详情"
            holder.detail.visibility = if (opened) View.VISIBLE else View.GONE
            // Detail views are built only for the open row, so binding a closed row stays cheap.
            if (opened) bindDetail(holder, item)
            // The listeners read bindingAdapterPosition at tap time rather than the position
            // passed to this bind, because rows can move after binding. Taps that find NO_POSITION
            // during a layout change are ignored.
            val tap = View.OnClickListener {
                val p = holder.bindingAdapterPosition
                if (p != RecyclerView.NO_POSITION) onToggle(p)
            }
            holder.q.setOnClickListener(tap)
            holder.meta.setOnClickListener(tap)
            holder.expand.setOnClickListener(tap)
            holder.del.setOnClickListener {
                val p = holder.bindingAdapterPosition
                // The row object passed on is the one captured when this holder was bound.
                if (p != RecyclerView.NO_POSITION) onDelete(p, item)
            }
        }
    }
}
