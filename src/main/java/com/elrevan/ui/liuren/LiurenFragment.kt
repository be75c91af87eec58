/*
 * Runs a screen for casting a question reading and hourly readings, gated by a stored login, a
 * daily quota and a credit balance. On startup it binds the views, fills the intro text and date
 * labels, and loads quota and prices into fields that later dialogs read. Casting a question
 * refreshes the quota, shows a ten-second countdown and an optional palm animation, then posts the
 * request. On success it fills lastAiQuestionBody, currentResultObj and currentDetailRaw, which
 * feed the AI button and the result renderer. Hour readings go through a cost dialog and are drawn
 * as collapsible groups, and any needPurchase failure opens the purchase dialog.
 */
package com.elrevan.ui.liuren

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.LeadingMarginSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.elrevan.R
import com.elrevan.api.TrackingHelper
import com.elrevan.ui.billing.InterpretConfirmHelper
import com.elrevan.ui.billing.PurchaseTimesDialogHelper

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiurenFragment : Fragment() {
    /**
     * Lives until onDestroy, not onDestroyView, so coroutines launched here can outlast the view.
     * Only calculateJob is cancelled when the view goes.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Holds the running question cast. doCalculate checks it to refuse a second cast, and its
     * finally block clears it.
     */
    private var calculateJob: Job? = null

    private lateinit var countdownOverlay: FrameLayout
    private lateinit var countdownNumber: TextView
    private lateinit var tvQuota: TextView
    private lateinit var tvDailyLimitHint: TextView
    private lateinit var palmView: LiurenPalmView
    private lateinit var palmWrap: FrameLayout
    private lateinit var btnCalc: Button
    private lateinit var btnHours: Button
    private lateinit var etQuestion: EditText
    private lateinit var tvDate: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvHourDate: TextView
    private lateinit var questionResultContainer: LinearLayout
    private lateinit var hoursContainer: LinearLayout
    lateinit var tvMsg: TextView
    private lateinit var tvCalcFeedback: TextView
    lateinit var btnAiQ: Button
    private lateinit var rgMode: RadioGroup

    /**
     * Date and time used for a question cast. Both pickers write into it.
     */
    private val calQ = Calendar.getInstance()
    /**
     * Only its date part is used, for the hour readings.
     */
    private val calH = Calendar.getInstance()
    /**
     * Set only after a successful question cast. doAi returns at once while it is null, so the AI
     * button does nothing before a result exists.
     */
    private var lastAiQuestionBody: JsonObject? = null
    /**
     * Reset to 0 at the start of each cast. It is 0 when the server sends no prediction_id, and
     * then prediction_id is left out of the AI body.
     */
    var currentPredictionId = 0
    /**
     * Per-use prices start at these defaults and are overwritten by loadQuotaAwait whenever the
     * server sends the matching field.
     */
    private var creditQuestion = 1.0
    private var interpretFreeQuotaRemaining = 0
    /** 单次 AI 解读实际扣次。 */
    private var interpretEffectiveDeduct = 1.0
    private var creditDayHours = 1.0
    private var creditWeekHours = 3.0
    /**
     * Stays true when the quota request fails or gives no count, so a cast is blocked only on a
     * definite server answer.
     */
    private var canPredictToday = true
    private var isMemberQuota = false
    private var questionDailyMax = 3
    /**
     * Guards against starting a second palm animation while one is running. doCalculate also
     * refuses to start during it.
     */
    private var ritualAnimating = false
    /**
     * True only inside runQuestionCountdown. setActionButtonsEnabled keeps the controls disabled
     * while it is set.
     */
    private var countdownActive = false

    /**
     * Serialized detail JSON of the latest question result. renderQuestionResult and
     * saveQuestionDetails parse it again instead of keeping an object.
     */
    var currentDetailRaw = ""
    var currentResultObj = JsonObject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_liuren, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TrackingHelper.trackPageEnter(requireContext(), "/pages/liuren/liuren", "")
        val uid = getSharedPrefs().getInt("userId", 0)
        val token = getSharedPrefs().getString("token", null)?.trim()
        // With no stored user id or token, the method returns before any view is bound or any
        // listener is set, so the screen stays inert.
        if (uid == 0 || token.isNullOrEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.liuren_need_relogin_jwt), Toast.LENGTH_SHORT).show()
            return
        }

        tvQuota = view.findViewById(R.id.liuren_quota)
        palmView = view.findViewById(R.id.liuren_palm_view)
        palmWrap = view.findViewById(R.id.liuren_palm_wrap)
        btnCalc = view.findViewById(R.id.liuren_btn_calc)
        btnHours = view.findViewById(R.id.liuren_btn_hours)
        countdownOverlay = view.findViewById(R.id.liuren_countdown_overlay)
        countdownNumber = view.findViewById(R.id.liuren_countdown_number)
        etQuestion = view.findViewById(R.id.liuren_question)
        tvDate = view.findViewById(R.id.liuren_date_label)
        tvTime = view.findViewById(R.id.liuren_time_label)
        tvHourDate = view.findViewById(R.id.liuren_hour_date_label)
        questionResultContainer = view.findViewById(R.id.liuren_result_question_container)
        hoursContainer = view.findViewById(R.id.liuren_hours_container)
        tvMsg = view.findViewById(R.id.liuren_message)
        tvDailyLimitHint = view.findViewById(R.id.liuren_daily_limit_hint)
        tvCalcFeedback = view.findViewById(R.id.liuren_calc_feedback)
        rgMode = view.findViewById(R.id.liuren_rg_mode)
        btnAiQ = view.findViewById(R.id.liuren_btn_ai_question)

        // Each block gets first-line paragraph indents measured from its own TextView's font.
        bindIndentedBody(view.findViewById(R.id.liuren_intro_origin_body), R.string.liuren_intro_origin_body)
        bindIndentedBody(view.findViewById(R.id.liuren_intro_scope_body), R.string.liuren_intro_scope_body)
        bindIndentedBody(view.findViewById(R.id.liuren_intro_foot), R.string.liuren_intro_foot)
        bindIndentedBody(view.findViewById(R.id.liuren_ritual_body), R.string.liuren_ritual_body)

        refreshDateLabels()
        view.findViewById<Button>(R.id.liuren_btn_date).setOnClickListener { pickDate(true) }
        view.findViewById<Button>(R.id.liuren_btn_time).setOnClickListener { pickTime() }
        view.findViewById<Button>(R.id.liuren_btn_hour_date).setOnClickListener { pickDate(false) }
        view.findViewById<TextView>(R.id.liuren_history_link).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/liuren/liuren", "", "")
            startActivity(Intent(requireContext(), LiurenHistoryActivity::class.java))
        }
        view.findViewById<TextView>(R.id.liuren_btn_skip_ritual).setOnClickListener {
            // The flag lives in the companion object, so skipping applies to every instance of
            // this fragment for the rest of the process.
            skipPalmRitualSession = true
            Toast.makeText(requireContext(), getString(R.string.liuren_ritual_skip), Toast.LENGTH_SHORT).show()
        }
        view.findViewById<Button>(R.id.liuren_btn_calc).setOnClickListener { doCalculate() }
        view.findViewById<Button>(R.id.liuren_btn_hours).setOnClickListener { doHours() }
        // Reads lastAiQuestionBody at tap time, not at bind time, so it always uses the latest
        // result.
        btnAiQ.setOnClickListener { doAi(lastAiQuestionBody) }

        // Fire-and-forget. doCalculate refreshes the quota again before each cast, so a stale
        // value here is corrected then.
        loadQuota()
    }

    override fun onDestroyView() {
        // Stops a cast mid-countdown so its finally block does not touch views that are being torn
        // down.
        calculateJob?.cancel()
        calculateJob = null
        TrackingHelper.trackPageLeave(requireContext(), "/pages/liuren/liuren", "")
        super.onDestroyView()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    fun getSharedPrefs() = requireActivity().getSharedPreferences("", android.content.Context.MODE_PRIVATE)

    /**
     * Removes stray indentation from the resource text, then re-indents each paragraph with a span
     * sized to the view's font.
     */
    private fun bindIndentedBody(tv: TextView, @StringRes resId: Int) {
        tv.text = buildIndentedParagraphs(stripLeadingIndent(getString(resId)), tv)
    }

    /**
     * Turns CRLF into LF and left-trims every line, so indentation written in the resource does
     * not stack on top of the span indent.
     */
    private fun stripLeadingIndent(raw: String): String {
        return raw.replace("\r\n", "\n")
            .split('\n')
            .joinToString("\n") { line -> line.trimStart() }
            .trim()
    }

    /**
     * Blank lines are dropped, and each remaining line becomes its own paragraph. The span indents
     * only its first visual line, so wrapped lines sit flush left.
     */
    private fun buildIndentedParagraphs(raw: String, tv: TextView): CharSequence {
        val lines = raw.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.isEmpty()) return ""
        // The indent is the width of two wide characters, rounded to the nearest pixel. For
        // example, 27.6 px plus 0.5 truncates to 28.
        val indentPx = (tv.paint.measureText("中中") + 0.5f).toInt()
        val sb = SpannableStringBuilder()
        lines.forEachIndexed { index, line ->
            if (index > 0) sb.append('\n')
            val start = sb.length
            sb.append(line)
            sb.setSpan(LeadingMarginSpan.Standard(indentPx, 0), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return sb
    }

    /**
     * Uses the offset at the current instant, so daylight saving is included. For example, UTC+8
     * gives 28,800,000 / 3,600,000 = 8.0, and UTC+5:30 gives 5.5.
     */
    private fun tzOffsetHours(): Double = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3_600_000.0

    private fun fmtCal(c: Calendar): String {
        // Calendar.MONTH is zero-based, hence the +1 before formatting.
        return String.format(Locale.CHINA, "", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    private fun fmtTime(c: Calendar): String {
        return String.format(Locale.CHINA, "", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
    }

    private fun refreshDateLabels() {
        tvDate.text = "${getString(R.string.liuren_pick_date)}${fmtCal(calQ)}"
        tvTime.text = "${getString(R.string.liuren_pick_time)}${fmtTime(calQ)}"
        tvHourDate.text = "${getString(R.string.liuren_pick_date)}${fmtCal(calH)}"
    }

    private fun pickDate(forQuestion: Boolean) {
        // The same dialog serves both calendars, and only the chosen one is changed. The labels
        // for both are redrawn afterwards.
        val calendar = if (forQuestion) calQ else calH
        android.app.DatePickerDialog(
            requireContext(),
            { _, y, m, d ->
                calendar.set(Calendar.YEAR, y)
                calendar.set(Calendar.MONTH, m)
                calendar.set(Calendar.DAY_OF_MONTH, d)
                refreshDateLabels()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
        ).show()
    }

    private fun pickTime() {
        android.app.TimePickerDialog(
            requireContext(),
            { _, hour, minute ->
                calQ.set(Calendar.HOUR_OF_DAY, hour)
                calQ.set(Calendar.MINUTE, minute)
                refreshDateLabels()
            },
            calQ.get(Calendar.HOUR_OF_DAY),
            calQ.get(Calendar.MINUTE),
            true,
        ).show()
    }

    /**
     * Non-suspending wrapper used as a callback and after successful charges. Callers that must
     * act on fresh values call loadQuotaAwait directly.
     */
    fun loadQuota() {
        scope.launch {
            loadQuotaAwait()
        }
    }

    /**
     * Reads the quota response into canPredictToday, the price fields and the quota and limit
     * labels. The fields are read later by doCalculate, doHours and doAi.
     */
    private suspend fun loadQuotaAwait() {
        val offset = tzOffsetHours()
        val response = withContext(Dispatchers.IO) { liurenPredictionQuotaRequest(offset) }
        // On failure the method clears the label, hides the banner and allows casting, leaving the
        // price fields unchanged.
        if (!response.isSuccessful) {
            tvQuota.text = ""
            tvDailyLimitHint.visibility = View.GONE
            canPredictToday = true
            return
        }
        // A successful response with no body leaves every field and label as they were.
        val body = response.body() ?: return
        val maxCountApi = intOrNull(body, "maxCount") ?: 3
        questionDailyMax = maxCountApi
        val todayCount = intOrNull(body, "todayCount")
        // When remaining is absent it is derived from todayCount. For example, maxCount 3 and
        // todayCount 4 give max(0, -1) = 0. If both are absent, remaining stays null.
        val remaining = intOrNull(body, "remaining") ?: run {
            todayCount?.let { maxOf(0, maxCountApi - it) }
        }
        val hasRemaining = remaining != null
        isMemberQuota = boolOrNull(body, "isMember") == true
        // Members can always predict; otherwise canPredict, then the remaining count, decides.
        canPredictToday = if (isMemberQuota) {
            true
        } else {
            when {
                boolOrNull(body, "canPredict") == true -> true
                // Worked case: a non-member with no canPredict field and remaining 2 may cast.
                // With remaining 0 the third branch gives false. With no count and no flag, the
                // else branch gives true.
                hasRemaining && (remaining ?: 0) > 0 -> true
                boolOrNull(body, "canPredict") == false || hasRemaining -> false
                else -> true
            }
        }
        creditQuestion = doubleOrNull(body, "creditQuestion") ?: creditQuestion
        // Absent or unparsable fields keep the previous value instead of falling back to a
        // default.
        interpretFreeQuotaRemaining = intOrNull(body, "interpretFreeQuotaRemaining")
            ?: interpretFreeQuotaRemaining
        doubleOrNull(body, "interpretEffectiveDeduct")?.let { interpretEffectiveDeduct = it }
        creditDayHours = doubleOrNull(body, "creditDayHours") ?: creditDayHours
        creditWeekHours = doubleOrNull(body, "creditWeekHours") ?: creditWeekHours

        // With no count at all, the label shows maxCount as both remaining and max, for example 3
        // of 3.
        tvQuota.text = when {
            hasRemaining && todayCount != null ->
                getString(R.string.liuren_quota_today_fmt, todayCount, remaining, maxCountApi)
            hasRemaining ->
                getString(R.string.liuren_quota_fmt, remaining, maxCountApi)
            else ->
                getString(R.string.liuren_quota_fmt, maxCountApi, maxCountApi)
        }
        // The banner shows only for a non-member with a known count of zero or less whose
        // canPredict is not true. doCalculate checks this visibility, along with canPredictToday,
        // before blocking a cast.
        val showLimitBanner = !isMemberQuota && hasRemaining && (remaining ?: 0) <= 0 && boolOrNull(body, "canPredict") != true
        if (showLimitBanner) {
            tvDailyLimitHint.text = getString(R.string.liuren_daily_limit_hint, maxCountApi)
            tvDailyLimitHint.visibility = View.VISIBLE
        } else {
            tvDailyLimitHint.visibility = View.GONE
        }
    }

    private fun formatQuestionCalcFeedback(jo: JsonObject): String {
        // A missing chargedAmount counts as no charge. When something was charged but
        // remainingBalance is missing, an empty message is returned.
        val charged = doubleOrNull(jo, "chargedAmount") ?: 0.0
        return if (charged > 0) {
            val remainingBalance = doubleOrNull(jo, "remainingBalance") ?: return ""
            if (boolOrNull(jo, "isMember") == true) {
                // Members are shown only the balance left, while others see the amount charged and
                // the balance.
                getString(R.string.liuren_deduct_member_fmt, formatCostForDialog(remainingBalance))
            } else {
                getString(
                    R.string.liuren_deduct_times_fmt,
                    formatCostForDialog(charged),
                    formatCostForDialog(remainingBalance),
                )
            }
        } else {
            if (boolOrNull(jo, "isMember") == true) {
                getString(R.string.liuren_calc_no_deduct_member)
            } else {
                getString(R.string.liuren_calc_no_deduct)
            }
        }
    }

    /**
     * Prefers the error field, then message, then the raw body itself. Only a blank body falls
     * through to the last literal.
     */
    fun errMsgFromRaw(raw: String): String {
        val jo = parseJsonObjectOrNull(raw)
        return jo?.get("error")?.asString ?: jo?.get("message")?.asString ?: raw.ifBlank { "" }
    }

    fun parseJsonObjectOrNull(raw: String): JsonObject? {
        // Malformed JSON, or JSON that is not an object, gives null instead of throwing.
        return runCatching { JsonParser().parse(raw).asJsonObject }.getOrNull()
    }

    /**
     * Any enable request loses to an active countdown, so controls cannot come back while the
     * countdown runs.
     */
    private fun setActionButtonsEnabled(enabled: Boolean) {
        btnCalc.isEnabled = enabled && !countdownActive
        btnHours.isEnabled = enabled && !countdownActive
        rgMode.isEnabled = enabled && !countdownActive
        // Disabling a RadioGroup does not disable its children on Android, so each child is set by
        // hand.
        for (i in 0 until rgMode.childCount) {
            rgMode.getChildAt(i).isEnabled = enabled && !countdownActive
        }
        etQuestion.isEnabled = enabled && !countdownActive
    }

    private fun resetCalcButtonLabel() {
        btnCalc.text = getString(R.string.liuren_calculate)
    }

    /** 起课 10 秒占位：大数字向下读秒并更新按钮文字，结束后再开始掷掌请求 API。 */
    private suspend fun runQuestionCountdown() {
        countdownActive = true
        countdownOverlay.visibility = View.VISIBLE
        setActionButtonsEnabled(false)
        try {
            for (sec in 10 downTo 1) {
                countdownNumber.text = sec.toString()
                btnCalc.text = getString(R.string.liuren_calculate_countdown_fmt, sec)
                delay(1000)
            }
        } finally {
            countdownActive = false
            countdownOverlay.visibility = View.GONE
            resetCalcButtonLabel()
        }
    }

    /**
     * Skipped for the whole session once the skip link is tapped, or when an animation is already
     * running. Otherwise the wrap background pulses for the duration.
     */
    private suspend fun playPalmRitualIfNeeded() {
        if (skipPalmRitualSession || ritualAnimating) return
        ritualAnimating = true
        palmWrap.setBackgroundResource(R.drawable.liuren_palm_wrap_pulse)
        try {
            palmView.playRitualAnimation()
        } finally {
            ritualAnimating = false
            palmWrap.setBackgroundResource(R.drawable.liuren_palm_wrap_bg)
        }
    }

    /**
     * Does nothing for ids of zero or below, or when currentDetailRaw does not parse to an object.
     * Otherwise it sends that object off the main thread.
     */
    suspend fun saveQuestionDetails(predictionId: Int) {
        if (predictionId <= 0) return
        val detail = parseJsonObjectOrNull(currentDetailRaw) ?: return
        withContext(Dispatchers.IO) { saveQuestionDetailsRequest(predictionId, detail) }
    }

    private fun doCalculate() {
        // The message is cleared before the guards, so an ignored tap still wipes the previous
        // error text.
        tvMsg.text = ""
        if (countdownActive) return
        // One cast at a time: a live job or a running palm animation makes the tap a no-op.
        if (calculateJob?.isActive == true || ritualAnimating) return
        currentPredictionId = 0
        palmView.clearResultHighlight()
        val q = etQuestion.text?.toString()?.trim().orEmpty()
        if (q.isEmpty()) {
            tvMsg.text = "请输入要问的事"
            return
        }
        TrackingHelper.trackAction(requireContext(), "/pages/liuren/liuren", "", "")
        // Date and time are read from calQ now, so changing the pickers during the countdown does
        // not affect this cast.
        val solarDate = fmtCal(calQ)
        val solarTime = fmtTime(calQ)
        val body = JsonObject().apply {
            addProperty("question", q)
            addProperty("solar_date", solarDate)
            addProperty("solar_time", solarTime)
            addProperty("timezoneOffset", tzOffsetHours())
        }
        calculateJob = scope.launch {
            try {
                // The quota is refreshed first, so the limit check below uses server values and
                // not ones cached at screen start.
                loadQuotaAwait()
                // Both conditions must hold. A cast is blocked only when the server said no and
                // the banner is actually showing.
                if (!canPredictToday && tvDailyLimitHint.visibility == View.VISIBLE) {
                    Toast.makeText(requireContext(), tvDailyLimitHint.text, Toast.LENGTH_LONG).show()
                    return@launch
                }
                setActionButtonsEnabled(false)
                tvCalcFeedback.visibility = View.GONE
                // Order matters: countdown, then animation, then the request. The API is only hit
                // after the full wait, and the finally block still runs if the coroutine is
                // cancelled during either wait.
                runQuestionCountdown()
                playPalmRitualIfNeeded()
                val response = withContext(Dispatchers.IO) { doCalculateRequest(body) }
                if (!response.isSuccessful) {
                    val errorRaw = response.errorBody()?.string().orEmpty()
                    val parsed = parseJsonObjectOrNull(errorRaw)
                    val errMsg = errMsgFromRaw(errorRaw)
                    // A 400 carrying needPurchase opens the purchase dialog with the unit price as
                    // the step. Its callback reloads the quota after buying.
                    if (response.code() == 400 && parsed?.get("needPurchase")?.asBoolean == true) {
                        val uid = getSharedPrefs().getInt("userId", 0)
                        val step = withContext(Dispatchers.IO) { doCalculateUnitPrice() }
                        PurchaseTimesDialogHelper.show(
                            requireActivity() as AppCompatActivity,
                            uid,
                            scope,
                            step.toDouble(),
                            "/pages/liuren/liuren",
                            { loadQuota() },
                            errMsg.trim().ifEmpty { getString(R.string.billing_insufficient_banner) },
                        )
                        return@launch
                    }
                    tvMsg.text = errMsg
                    return@launch
                }
                val body2 = response.body()!!
                tvMsg.text = ""
                tvCalcFeedback.text = formatQuestionCalcFeedback(body2)
                tvCalcFeedback.visibility = View.VISIBLE
                // The result fields below fall back to empty strings when absent. Only name drives
                // the palm highlight.
                val prediction = body2.getAsJsonObject("prediction")
                val result = prediction.getAsJsonObject("result")
                val name = result.get("name")?.asString ?: ""
                val nature = result.get("nature")?.asString ?: ""
                val meaning = result.get("meaning")?.asString ?: ""
                val details = result.get("details")?.asString ?: ""
                currentPredictionId = body2.get("prediction_id")?.asInt ?: 0
                // Body for the AI request. The optional fields are added only when present, so the
                // server never gets an empty details field or a zero id.
                lastAiQuestionBody = JsonObject().apply {
                    addProperty("question", q)
                    addProperty("result_name", name)
                    addProperty("result_nature", nature)
                    addProperty("result_meaning", meaning)
                    if (details.isNotEmpty()) addProperty("result_details", details)
                    if (currentPredictionId > 0) addProperty("prediction_id", currentPredictionId)
                }
                btnAiQ.visibility = View.VISIBLE
                // Copied, so later changes to the response tree do not reach the stored result.
                currentResultObj = result.deepCopy()
                currentDetailRaw = buildQuestionDetailRaw(prediction, q, result, "")
                palmView.setResultByName(name)
                renderQuestionResult(currentResultObj, currentDetailRaw)
                // Reloads the quota after a successful cast so the counts and banner reflect this
                // use.
                loadQuota()
            } finally {
                // Runs on success, error, early return and cancellation alike, restoring the
                // button label, the overlay and the job slot.
                setActionButtonsEnabled(true)
                resetCalcButtonLabel()
                countdownOverlay.visibility = View.GONE
                countdownActive = false
                calculateJob = null
            }
        }
    }

    /**
     * Clears the old hour results before the confirmation dialog, so cancelling still leaves the
     * list empty.
     */
    private fun doHours() {
        tvMsg.text = ""
        currentPredictionId = 0
        palmView.clearResultHighlight()
        hoursContainer.removeAllViews()
        // The date and mode are captured now. The dialog's confirm uses these values even if calH
        // changes while the dialog is open.
        val solarDate = fmtCal(calH)
        val mode = if (rgMode.checkedRadioButtonId == R.id.liuren_rb_week) "" else "day"
        // Week mode shows creditWeekHours in the confirmation, and any other choice shows
        // creditDayHours. Both come from the last quota load.
        val creditsNeeded = if (mode == "") creditWeekHours else creditDayHours
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle("")
            .setMessage(getString(R.string.liuren_hours_confirm_message, formatCostForDialog(creditsNeeded)))
            .setNegativeButton("", null)
            .setPositiveButton("") { _, _ ->
                TrackingHelper.trackAction(requireContext(), "/pages/liuren/liuren", "", "")
                requestHours(solarDate, mode)
            }
            .show()
    }

    private fun requestHours(solarDate: String, mode: String) {
        val body = JsonObject().apply {
            addProperty("solar_date", solarDate)
            // The hour reading sends a fixed noon time. Only the date and mode vary.
            addProperty("solar_time", "12:00")
            addProperty("timezoneOffset", tzOffsetHours())
            addProperty("mode", mode)
        }
        // Unlike the question cast, this is not tracked in calculateJob, so repeated confirmations
        // can run concurrently and each appends its groups.
        scope.launch {
            playPalmRitualIfNeeded()
            val response = withContext(Dispatchers.IO) { requestHoursResponse(body) }
            if (!response.isSuccessful) {
                val errorRaw = response.errorBody()?.string().orEmpty()
                val parsed = parseJsonObjectOrNull(errorRaw)
                val errMsg = errMsgFromRaw(errorRaw)
                if (response.code() == 400 && parsed?.get("needPurchase")?.asBoolean == true) {
                    val uid = getSharedPrefs().getInt("userId", 0)
                    val step = withContext(Dispatchers.IO) { doCalculateUnitPrice() }
                    PurchaseTimesDialogHelper.show(
                        requireActivity() as AppCompatActivity,
                        uid,
                        scope,
                        step.toDouble(),
                        "/pages/liuren/liuren",
                        { loadQuota() },
                        errMsg.trim().ifEmpty { getString(R.string.billing_insufficient_banner) },
                    )
                    return@launch
                }
                tvMsg.text = errMsg
                return@launch
            }
            val body2 = response.body()!!
            tvMsg.text = ""
            // The week response is read as an array of date groups drawn collapsed. Day mode draws
            // one expanded group whose title falls back to the requested date.
            if (mode == "") {
                val grouped = body2.getAsJsonArray("")
                for (i in 0 until grouped.size()) {
                    val group = grouped[i].asJsonObject
                    val dateLabel = group.get("display_date")?.asString ?: ""
                    val hourResults = group.getAsJsonArray("hour_results")
                    addHourGroupView(dateLabel, hourResults, expandedByDefault = false)
                }
            } else {
                val hourResults = body2.getAsJsonArray("hour_results")
                val dateLabel = body2.get("display_date")?.asString ?: solarDate
                addHourGroupView(dateLabel, hourResults, expandedByDefault = true)
            }
            loadQuota()
        }
    }

    /**
     * Builds one titled group of hour items. An expanded group gets a plain title, and a collapsed
     * one gets a tappable row that toggles the item list.
     */
    private fun addHourGroupView(title: String, hrs: JsonArray, expandedByDefault: Boolean) {
        val ctx = requireContext()
        val group = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(8)
            }
        }
        val bodyHolder = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // The item list starts hidden for collapsed groups. Only the title row can reveal it,
            // and it exists only when the title is non-empty.
            visibility = if (expandedByDefault) View.VISIBLE else View.GONE
        }
        if (title.isNotEmpty()) {
            if (expandedByDefault) {
                group.addView(TextView(ctx).apply {
                    text = title
                    textSize = 14f
                    // Colors are ARGB literals, so the 0xFF prefix makes them opaque.
                    setTextColor(0xFF57534E.toInt())
                    setPadding(0, dp(2), 0, dp(8))
                })
            } else {
                val titleRow = LinearLayout(ctx).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    setPadding(0, dp(4), 0, dp(6))
                }
                val titleTv = TextView(ctx).apply {
                    text = title
                    textSize = 14f
                    setTextColor(0xFF57534E.toInt())
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                }
                val toggle = TextView(ctx).apply {
                    text = ""
                    textSize = 12f
                    setTextColor(0xFF2D6CDF.toInt())
                }
                titleRow.addView(titleTv)
                titleRow.addView(toggle)
                titleRow.setOnClickListener {
                    // Each tap flips the current visibility, so the row works as an open and close
                    // toggle.
                    val open = bodyHolder.visibility == View.VISIBLE
                    bodyHolder.visibility = if (open) View.GONE else View.VISIBLE
                    toggle.text = ""
                }
                group.addView(titleRow)
            }
        }

        for (i in 0 until hrs.size()) {
            val h = hrs[i].asJsonObject
            val hourShort = h.get("hour")?.asString ?: ""
            val hourTime = h.get("hourTime")?.asString ?: ""
            // result may be missing. The safe calls then let the hour-level fields supply the
            // values.
            val r = h.getAsJsonObject("result")
            val resultName = r?.get("name")?.asString ?: ""
            // Precedence differs by field: nature prefers the hour-level value, while meaning and
            // details prefer the result object.
            val nature = h.get("nature")?.asString ?: (r?.get("nature")?.asString ?: "")
            val meaning = r?.get("meaning")?.asString ?: h.get("meaning")?.asString ?: ""
            val details = r?.get("details")?.asString ?: h.get("details")?.asString ?: ""

            bodyHolder.addView(buildHourItemView(hourShort, hourTime, resultName, nature, meaning, details))
        }
        group.addView(bodyHolder)
        hoursContainer.addView(group)
    }

    /**
     * Builds one card whose header line joins the hour, its time, the result name and nature. The
     * meaning and details stay hidden until the header is tapped.
     */
    private fun buildHourItemView(
        hourShort: String,
        hourTime: String,
        resultName: String,
        nature: String,
        meaning: String,
        details: String,
    ): View {
        val ctx = requireContext()
        val item = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(android.R.drawable.dialog_holo_light_frame)
            setPadding(dp(10), dp(8), dp(10), dp(8))
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(8)
            }
        }

        // Top padding in dp between the header and the revealed detail text.
        val HEADER_HEIGHT = 8
        val header = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val title = TextView(ctx).apply {
            text = "$hourShort$hourTime$resultName$nature"
            textSize = 13f
            setTextColor(0xFF333333.toInt())
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }
        val toggle = TextView(ctx).apply {
            text = ""
            textSize = 12f
            setTextColor(0xFF2D6CDF.toInt())
        }
        header.addView(title)
        header.addView(toggle)

        val detailBuilder = StringBuilder()
        // Empty meaning or details are left out, and the trim removes the trailing line break when
        // details are missing.
        if (meaning.isNotEmpty()) detailBuilder.append("").append(meaning).append('\n')
        if (details.isNotEmpty()) detailBuilder.append(details)
        val detailText = TextView(ctx).apply {
            text = detailBuilder.toString().trim()
            textSize = 13f
            setTextColor(0xFF444444.toInt())
            visibility = View.GONE
            setPadding(0, dp(HEADER_HEIGHT), 0, 0)
        }

        header.setOnClickListener {
            val open = detailText.visibility == View.VISIBLE
            detailText.visibility = if (open) View.GONE else View.VISIBLE
            toggle.text = ""
        }

        item.addView(header)
        item.addView(detailText)
        return item
    }

    /**
     * Truncates after scaling. For example, at density 2.75, 8 dp gives 22 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    /**
     * Shows the cost dialog built from the free interpretations left and the per-use charge. On
     * confirm it disables the AI button and starts the request on scope.
     */
    private fun doAi(body: JsonObject?) {
        val b = body ?: return
        tvMsg.text = ""
        val freeLeft = interpretFreeQuotaRemaining
        // A non-positive effective deduction falls back to the question price. For example, 0.0
        // with creditQuestion 1.5 shows 1.5.
        val perDeduct = if (interpretEffectiveDeduct > 0) interpretEffectiveDeduct else creditQuestion
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle("")
            .setMessage(
                InterpretConfirmHelper.liurenInterpretConfirmMessage(
                    requireContext(),
                    freeLeft,
                    perDeduct,
                ),
            )
            .setNegativeButton("", null)
            .setPositiveButton("") { _, _ ->
                TrackingHelper.trackAction(requireContext(), "/pages/liuren/liuren", "", "")
                // Disabled before launching, so repeated taps cannot queue duplicate
                // interpretation requests.
                btnAiQ.isEnabled = false
                scope.launch {
                    doAiSuggestion(b)
                }
            }
            .show()
    }

    /**
     * Gives an empty string for a missing key, JSON null, or a value whose conversion throws, such
     * as an object or array.
     */
    private fun stringAt(obj: JsonObject?, key: String): String {
        return runCatching { obj?.get(key)?.takeUnless { it.isJsonNull }?.asString ?: "" }.getOrDefault("")
    }

    /**
     * These three helpers give null for a missing key, JSON null or an unconvertible value. Gson
     * parses numeric strings, so "3" becomes 3.
     */
    private fun intOrNull(obj: JsonObject?, key: String): Int? {
        val v = obj?.get(key) ?: return null
        if (v.isJsonNull) return null
        return runCatching { v.asInt }.getOrNull()
    }

    private fun doubleOrNull(obj: JsonObject?, key: String): Double? {
        val v = obj?.get(key) ?: return null
        if (v.isJsonNull) return null
        return runCatching { v.asDouble }.getOrNull()
    }

    /**
     * A string primitive converts without error, so any string other than true reads as false and
     * not as null.
     */
    private fun boolOrNull(obj: JsonObject?, key: String): Boolean? {
        val v = obj?.get(key) ?: return null
        if (v.isJsonNull) return null
        return runCatching { v.asBoolean }.getOrNull()
    }

    /**
     * Serializes the cast into the detail shape that collectQuestionSectionsFromDetail and
     * updateAiSuggestionInDetailRaw read back, tagged with a fixed type.
     */
    private fun buildQuestionDetailRaw(prediction: JsonObject, question: String, result: JsonObject, aiSuggestion: String): String {
        val ext = result.getAsJsonObject("extended")
        val detail = JsonObject().apply {
            addProperty("type", "question-prediction")
            addProperty("question", question)
            add("result", JsonObject().apply {
                addProperty("name", stringAt(result, "name"))
                addProperty("nature", stringAt(result, "nature"))
                addProperty("meaning", stringAt(result, "meaning"))
                var d = stringAt(result, "details")
                // Blank top-level details fall back to the details inside extended.
                if (d.isBlank()) d = if (ext != null) stringAt(ext, "details") else ""
                addProperty("details", d)
                // An empty or missing extended object is stored as JSON null instead of an empty
                // object.
                add("extended", if (ext != null && ext.size() > 0) ext.deepCopy() else null)
                addProperty("aiSuggestion", aiSuggestion)
            })
            add("calculation", JsonObject().apply {
                // Missing lunar values become 0 and a missing hour branch becomes an empty string.
                addProperty("month", prediction.get("lunar_month")?.asInt ?: 0)
                addProperty("day", prediction.get("lunar_day")?.asInt ?: 0)
                addProperty("hour", stringAt(prediction, "hour_branch"))
            })
        }
        return detail.toString()
    }

    /**
     * Returns the input unchanged when it does not parse or is not a question detail. It creates
     * the result object if that is missing.
     */
    fun updateAiSuggestionInDetailRaw(detailRaw: String, aiSuggestion: String): String {
        val dobj = parseJsonObjectOrNull(detailRaw) ?: return detailRaw
        if (stringAt(dobj, "type") != "question-prediction") return detailRaw
        val result = dobj.getAsJsonObject("result") ?: JsonObject().also { dobj.add("result", it) }
        result.addProperty("aiSuggestion", aiSuggestion)
        return dobj.toString()
    }

    /**
     * Builds the titled sections in display order: the AI suggestion, then the general details,
     * then the extended fields. Blank values are skipped.
     */
    private fun collectQuestionSectionsFromDetail(detailRaw: String): List<Pair<String, String>> {
        val dobj = parseJsonObjectOrNull(detailRaw) ?: return emptyList()
        if (stringAt(dobj, "type") != "question-prediction") return emptyList()
        val result = dobj.getAsJsonObject("result") ?: JsonObject()
        val ext = result.getAsJsonObject("extended") ?: JsonObject()
        // The extended fields may be nested one level deeper under a second extended key. When
        // that level is absent, the outer object is used.
        val inner = ext.getAsJsonObject("extended") ?: ext

        val list = mutableListOf<Pair<String, String>>()
        stringAt(result, "aiSuggestion").trim().takeIf { it.isNotBlank() }?.let {
            list.add(getString(R.string.liuren_ai_section_label) to it)
        }

        // Top-level details win, and extended details are used only when those are blank.
        val details = stringAt(result, "details")
        val details2 = stringAt(ext, "details")
        (if (details.isNotBlank()) details else details2).trim()
            .takeIf { it.isNotBlank() }?.let { list.add("文化解读（通用）" to it) }
        stringAt(inner, "basicMeaning").trim().also { if (it.isNotBlank()) list.add("" to it) }
        stringAt(inner, "timeJudgment").trim().also { if (it.isNotBlank()) list.add("" to it) }
        stringAt(inner, "direction").trim().also { if (it.isNotBlank()) list.add("" to it) }
        stringAt(inner, "precautions").trim().also { if (it.isNotBlank()) list.add("" to it) }
        stringAt(inner, "culturalWisdom").trim().also { if (it.isNotBlank()) list.add("" to it) }
        return list
    }

    /**
     * Rebuilds the result area from scratch on each call. With no name, nature, meaning or
     * sections it stays empty, and otherwise the disclaimer is always appended last.
     */
    fun renderQuestionResult(result: JsonObject, detailRaw: String) {
        val name = stringAt(result, "name").trim()
        val nature = stringAt(result, "nature").trim()
        val meaning = stringAt(result, "meaning").trim()
        val sections = collectQuestionSectionsFromDetail(detailRaw)

        questionResultContainer.removeAllViews()
        // The container is cleared before this check, so an empty result also removes any earlier
        // one.
        if (name.isBlank() && nature.isBlank() && meaning.isBlank() && sections.isEmpty()) return

        questionResultContainer.addView(detailLabel(""))
        questionResultContainer.addView(resultHeadBlock(name, nature))
        if (meaning.isNotBlank()) {
            questionResultContainer.addView(detailLabel(""))
            questionResultContainer.addView(textBlock(meaning))
        }
        for ((title, value) in sections) {
            questionResultContainer.addView(detailLabel(title))
            // Section text is split into lines and then given ideographic-space indents, while the
            // meaning block is shown as is.
            questionResultContainer.addView(textBlock(formatReadableText(value), indent = true))
        }
        questionResultContainer.addView(detailLabel(getString(R.string.liuren_interpret_disclaimer_label)))
        questionResultContainer.addView(
            textBlock(
                getString(R.string.liuren_interpret_disclaimer_content),
                indent = true,
            ),
        )
    }

    /** 整数扣次不带小数显示。 */
    private fun formatCostForDialog(cost: Double): String {
        // A cost within 0.0001 of a whole number prints without decimals. For example, 2.0 and
        // 2.00001 both print as 2, while 1.5 goes through the format.
        val n = cost.toInt()
        return if (kotlin.math.abs(cost - n) < 0.0001) "$n" else String.format(Locale.CHINA, "", cost)
    }

    /**
     * Text that already has several lines is returned as its trimmed, non-empty lines. Only
     * single-line text is broken up by the two regular-expression replacements.
     */
    private fun formatReadableText(raw: String): String {
        val normalized = raw.replace("\r\n", "\n").trim()
        if (normalized.isEmpty()) return ""
        val lines = normalized.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.size > 1) return lines.joinToString("\n")
        val punctuated = normalized
            .replace(Regex(""), "$1\n")
        return punctuated.replace(Regex(""), "\n").trim()
    }

    /**
     * Values not listed fall back by blankness: blank text gets the dark neutral color, and
     * anything else gets red.
     */
    private fun natureTextColor(nature: String): Int {
        return when (nature) {
            "" -> 0xFFC2410C.toInt()
            "", "" -> 0xFFCA8A04.toInt()
            "" -> 0xFF15803D.toInt()
            else -> if (nature.isBlank()) 0xFF1F2937.toInt() else 0xFFB91C1C.toInt()
        }
    }

    private fun resultHeadBlock(name: String, nature: String): TextView {
        return TextView(requireContext()).apply {
            // The nature is appended to the name only when present, and the whole line is bold and
            // tinted by natureTextColor.
            text = if (nature.isBlank()) name else "$name$nature"
            textSize = 15f
            setTextColor(natureTextColor(nature))
            setTypeface(typeface, Typeface.BOLD)
            setPadding(dp(10), dp(8), dp(10), dp(8))
            setBackgroundColor(0xFFF8F9FA.toInt())
        }
    }

    private fun detailLabel(text: String): TextView {
        return TextView(requireContext()).apply {
            this.text = text
            textSize = 12f
            setTextColor(0xFF78716C.toInt())
            setPadding(0, dp(8), 0, dp(4))
        }
    }

    /**
     * With indent set, every non-empty line gets a leading indent. The 1.6 line-spacing multiplier
     * applies either way.
     */
    private fun textBlock(text: String, indent: Boolean = false): TextView {
        val content = if (indent) indentParagraphs(text) else text
        return TextView(requireContext()).apply {
            this.text = content
            textSize = 14f
            setTextColor(0xFF1F2937.toInt())
            setLineSpacing(0f, 1.6f)
            setPadding(dp(10), dp(8), dp(10), dp(8))
            setBackgroundColor(0xFFF8F9FA.toInt())
        }
    }

    private fun indentParagraphs(raw: String): String {
        val normalized = raw.replace("\r\n", "\n").trim()
        if (normalized.isEmpty()) return ""
        val lines = normalized.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
        // Each line is prefixed with two U+3000 ideographic spaces, which are one wide character
        // each, in place of a span indent.
        return lines.joinToString("\n") { line -> "\u3000\u3000$line" }
    }

    companion object {
        /** 会话内跳过掌中占卜动画。 */
        @JvmStatic
        var skipPalmRitualSession = false
    }
}
