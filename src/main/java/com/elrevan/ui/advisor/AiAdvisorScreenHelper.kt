/*
 * Drives the AI advisor chat screen: it picks a chart subject from a spinner, offers
 * quick-question chips, shows the shared message list and sends questions through
 * AiAdvisorSessionStore. attach() wires the views and starts three loads (subjects, quota, session
 * render); detach() must be called to drop the store listener. The subject list and quota both
 * come from ApiClient on the IO dispatcher and are bound back on Main, and loadQuota can re-bind
 * the spinner to a server default when nothing is selected yet. selectedChartId is the shared
 * gate: sending, typing and chips are enabled only while it is above zero.
 */
package com.elrevan.ui.advisor

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.data.AppState
import com.elrevan.ui.main.MainActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Each read returns a new lambda that queries AiAdvisorSessionStore only when invoked, so the
 * answer reflects the store's state at call time rather than at property access.
 */
private val showThinkingRow: () -> Boolean get() = { AiAdvisorSessionStore.showThinkingRow() }

/**
 * AI 命理顾问：主题 Spinner + 快捷问题 + 消息列表 + 发送。
 */
class AiAdvisorScreenHelper(
    internal val context: Context,
    internal val scope: LifecycleCoroutineScope,
    private val views: Views,
    private val prefs: SharedPreferences
) {
    /**
     * Bundles every widget the helper touches so the host screen can pass them in one constructor
     * argument instead of the helper finding views itself.
     */
    data class Views(
        val quotaTv: TextView,
        val subjectLabel: TextView,
        val subjectHint: TextView,
        val subjectSpinner: Spinner,
        val subjectBanner: TextView,
        val goPaipan: TextView,
        val quickHeader: View,
        val quickToggle: TextView,
        val chips: LinearLayout,
        val emptyHint: TextView,
        val messagesRv: RecyclerView,
        val input: EditText,
        val sendBtn: Button
    )

    /**
     * Filled by loadSubjects; spinner positions index straight into this list, so it must be
     * replaced together with a call to bindSubjectSpinner.
     */
    private var subjects: List<AdvisorSubject> = emptyList()
    /**
     * Zero means no usable chart; any positive value enables sending, typing and the quick chips
     * and is persisted under PREF_CHART_ID.
     */
    private var selectedChartId: Int = 0
    /**
     * Reset from the session on every change, so a manual toggle lasts only until the next message
     * update.
     */
    private var quickExpanded = true
    /** false=命理顾问（prediction），true=自我探索（personality） */
    var personalityMode = false
        set(value) {
            // The early return keeps an unchanged assignment from re-running the UI rebuild and
            // firing onModeChanged.
            if (field == value) return
            field = value
            // Re-applies the current spinner position so banner and hint texts switch between the
            // self and fortune formats; this also recomputes selectedChartId from that subject.
            applySubjectUi(views.subjectSpinner.selectedItemPosition)
            // Rebuilds the chips from the local default set for the new mode, replacing any list
            // that loadQuota had bound from server data.
            bindQuickChips(quickQuestions())
            onModeChanged?.invoke()
        }

    var onModeChanged: (() -> Unit)? = null
    /**
     * Defaults used for the pay message until loadQuota reads the server values.
     */
    private var deductRate: Double = 0.5
    private var monthlyPrice: Double = 9.9
    /**
     * Set while bindSubjectSpinner swaps the adapter and selection so the listener ignores those
     * events; bindSubjectSpinner then calls onSubjectSelected itself.
     */
    private var spinnerProgrammatic = false

    private lateinit var adapter: AiAdvisorChatAdapter
    private lateinit var messagesLayoutManager: LinearLayoutManager

    /**
     * Read from the store on every access, so each check sees the current shared session.
     */
    private val messages get() = AiAdvisorSessionStore.getMessages()

    /**
     * Held in a field so the same lambda object is passed to addListener and removeListener; a
     * fresh lambda would be a different object.
     */
    private val sessionListener: () -> Unit = { onSessionChanged() }

    /**
     * Personality mode ends up on only when personalityReportEnabled is truthy and
     * legacyPredictionEnabled is not; a failed response or missing data returns early and leaves
     * the current mode.
     */
    fun loadPersonalityModeFromConfig() {
        scope.launch {
            try {
                val resp = withContext(Dispatchers.IO) {
                    // fetchAppConfig returns a suspend lambda, and the second pair of parentheses
                    // invokes it here on the IO dispatcher.
                    fetchAppConfig()()
                }
                if (!resp.isSuccessful || resp.body()?.success != true) return@launch
                val data = resp.body()?.data ?: return@launch
                // 布尔开关兼容 true / "true" / "1"
                val personalityEl = data.get("personalityReportEnabled")
                val personalityEnabled = personalityEl != null && !personalityEl.isJsonNull &&
                    personalityEl.isJsonPrimitive &&
                    (personalityEl.asBoolean || personalityEl.asString == "true" || personalityEl.asString == "1")
                val legacyEl = data.get("legacyPredictionEnabled")
                val legacyEnabled = legacyEl != null && !legacyEl.isJsonNull &&
                    legacyEl.isJsonPrimitive &&
                    (legacyEl.asBoolean || legacyEl.asString == "true" || legacyEl.asString == "1")
                withContext(Dispatchers.Main) {
                    // The setter updates views, so this assignment has to run on the main thread.
                    personalityMode = personalityEnabled && !legacyEnabled
                }
            } catch (e: Exception) {
                // 配置读取失败时保持当前模式
            }
        }
    }

    private fun quickQuestions(): List<AdvisorQuickQuestion> =
        if (personalityMode) AdvisorQuickQuestions.personalityDefaults else AdvisorQuickQuestions.defaults

    /**
     * The adapter and layout manager are created before the listener is registered because
     * onSessionChanged uses both lateinit fields; detach() must pair with this call.
     */
    fun attach() {
        adapter = AiAdvisorChatAdapter(
            messages,
            { AiAdvisorSessionStore.isAsking },
            context.getString(R.string.ai_advisor_thinking)
        )
        messagesLayoutManager = LinearLayoutManager(context)
        views.messagesRv.layoutManager = messagesLayoutManager
        views.messagesRv.adapter = adapter
        AiAdvisorSessionStore.addListener(sessionListener)

        setupQuickQuestionsCollapse()
        views.sendBtn.setOnClickListener { sendQuestion() }
        views.goPaipan.setOnClickListener { goPaipan() }

        views.subjectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Skips the events caused by bindSubjectSpinner's own adapter swap and
                // setSelection.
                if (spinnerProgrammatic) return
                onSubjectSelected(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }

        bindQuickChips(quickQuestions())
        loadSubjects()
        loadQuota()
        // Renders whatever messages the store already holds, so a session that outlives the screen
        // shows up at once.
        onSessionChanged()
    }

    fun detach() {
        AiAdvisorSessionStore.removeListener(sessionListener)
    }

    /**
     * Runs on every store change: refreshes the list, button and input state, empty hint and chip
     * panel, then scrolls so the newest message starts at the top.
     */
    private fun onSessionChanged() {
        adapter.notifyDataSetChanged()
        updateAskingUi()
        updateEmptyHint()
        syncQuickQuestionsExpanded()
        val lastMessageIndex = messages.size - 1
        // With messages of size 3 the index is 2; an empty list gives -1 and no scroll.
        if (lastMessageIndex >= 0) scrollMessageToTop(lastMessageIndex)
    }

    private fun updateAskingUi() {
        val asking = AiAdvisorSessionStore.isAsking
        // Both send and input need a chart and no request in flight; a chart of 0 or an active ask
        // disables them.
        views.sendBtn.isEnabled = selectedChartId > 0 && !asking
        views.sendBtn.text = context.getString(
            if (asking) R.string.ai_advisor_thinking else R.string.ai_advisor_send
        )
        views.input.isEnabled = selectedChartId > 0 && !asking
    }

    private fun setupQuickQuestionsCollapse() {
        syncQuickQuestionsExpanded()
        views.quickHeader.setOnClickListener {
            quickExpanded = !quickExpanded
            updateQuickCollapseUi()
        }
    }

    private fun hasAiAdvisorAnswers(): Boolean =
        messages.any { !it.isUser }

    private fun syncQuickQuestionsExpanded() {
        // Chips stay open while only user messages exist and fold away once any assistant answer
        // is present.
        quickExpanded = !hasAiAdvisorAnswers()
        updateQuickCollapseUi()
    }

    private fun updateQuickCollapseUi() {
        views.chips.visibility = if (quickExpanded) View.VISIBLE else View.GONE
        views.quickToggle.text = context.getString(
            if (quickExpanded) R.string.ai_advisor_quick_collapse else R.string.ai_advisor_quick_expand
        )
    }

    private fun scrollMessageToTop(position: Int) {
        if (position < 0) return
        // Posted so the scroll runs after the RecyclerView has laid out the items notified just
        // before.
        views.messagesRv.post {
            // An offset of 0 aligns the message's top edge with the list top, so a long answer is
            // shown from its start.
            messagesLayoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * Switching between two charted subjects with different ids clears the chat; for example 12 to
     * 15 clears, while 0 to 15 or 12 to 0 keeps the messages.
     */
    private fun onSubjectSelected(index: Int) {
        val prevChartId = selectedChartId
        val subject = subjects.getOrNull(index) ?: return
        // A subject without a chart maps to 0, which disables asking.
        val newChartId = if (subject.hasChart) subject.chartId else 0
        if (prevChartId > 0 && newChartId > 0 && newChartId != prevChartId) {
            AiAdvisorSessionStore.clearMessages()
        }
        selectedChartId = newChartId
        // Saved so loadSubjects can restore this choice the next time the screen opens.
        prefs.edit().putInt(PREF_CHART_ID, selectedChartId).apply()
        applySubjectUi(index)
    }

    /**
     * Also used with -1 when there are no subjects; getOrNull then yields null and the screen
     * falls into the select-subject state.
     */
    private fun applySubjectUi(index: Int) {
        val subject = subjects.getOrNull(index)
        selectedChartId = if (subject?.hasChart == true) subject.chartId else 0

        if (subject == null) {
            views.subjectBanner.text = context.getString(R.string.ai_advisor_select_subject)
            views.goPaipan.visibility = View.GONE
            views.input.hint = context.getString(R.string.ai_advisor_input_hint_select)
            updateAskingUi()
            // Forced off after updateAskingUi because no subject means nothing may be typed.
            views.input.isEnabled = false
            views.emptyHint.text = context.getString(R.string.ai_advisor_input_hint_select)
            updateEmptyHint()
            refreshQuickChipsEnabled()
            return
        }

        if (subject.hasChart) {
            views.subjectBanner.text = context.getString(
                if (personalityMode) R.string.ai_advisor_subject_banner_self_fmt
                else R.string.ai_advisor_subject_banner_fmt,
                subject.profileName,
                subject.relationLabel
            )
            views.goPaipan.visibility = View.GONE
            views.input.hint = context.getString(
                if (personalityMode) R.string.ai_advisor_input_hint_self_fmt
                else R.string.ai_advisor_input_hint_fmt,
                subject.profileName
            )
            views.emptyHint.text = context.getString(
                if (personalityMode) R.string.ai_advisor_chat_empty_self_fmt
                else R.string.ai_advisor_chat_empty_fmt,
                AdvisorSubjects.subjectHeadline(subject)
            )
        } else {
            views.subjectBanner.text = context.getString(
                R.string.ai_advisor_no_chart_fmt,
                subject.profileName,
                subject.relationLabel
            )
            // The go-paipan link is shown only for a subject without a chart, leading the user to
            // create one.
            views.goPaipan.visibility = View.VISIBLE
            views.input.hint = context.getString(R.string.ai_advisor_input_hint_select)
            views.emptyHint.text = context.getString(R.string.ai_advisor_input_hint_select)
        }

        updateAskingUi()
        updateEmptyHint()
        refreshQuickChipsEnabled()
    }

    private fun updateEmptyHint() {
        views.emptyHint.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Needs a logged-in user id; the profile list and bundled chart list are fetched one after the
     * other on IO.
     */
    private fun loadSubjects() {
        val userId = prefs.getInt("userId", 0)
        if (userId <= 0) return
        scope.launch {
            try {
                val profilesResp = withContext(Dispatchers.IO) {
                    loadProfileList(userId)
                }
                val bundledResp = withContext(Dispatchers.IO) {
                    loadBundledChartList(userId)
                }
                // A failed profile request binds with the current subjects and id 0, which shows
                // the empty hint when no subjects were loaded yet.
                if (!profilesResp.isSuccessful || profilesResp.body()?.success != true) {
                    withContext(Dispatchers.Main) { bindSubjectSpinner(0) }
                    return@launch
                }
                val profilesData = parseProfilesArray(profilesResp.body()?.data)
                val bundledBody = bundledResp.body()?.data
                val bundledObj = anyToJsonObject(bundledBody)
                // A missing or failed bundled response leaves groups null and the default chart id
                // at 0, so subjects come from profiles alone.
                val groupsArr = bundledObj?.get("groups")?.takeIf { !it.isJsonNull }?.asJsonArray
                val defaultChartId = bundledObj?.get("defaultChartId")?.takeIf { !it.isJsonNull }?.asInt ?: 0

                val selfLabel = context.getString(R.string.relation_self)
                subjects = AdvisorSubjects.buildAdvisorSubjects(
                    profilesData,
                    groupsArr,
                    defaultChartId,
                    selfLabel
                )
                val savedId = prefs.getInt(PREF_CHART_ID, 0)
                // Tries the saved id first; if that yields no chart, picks again with the saved id
                // ignored so the server default can win.
                var restoredId = AdvisorSubjects.pickInitialChartId(subjects, defaultChartId, savedId)
                if (restoredId <= 0 && defaultChartId > 0 && subjects.isNotEmpty()) {
                    restoredId = AdvisorSubjects.pickInitialChartId(subjects, defaultChartId, 0)
                }
                withContext(Dispatchers.Main) {
                    bindSubjectSpinner(restoredId)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { bindSubjectSpinner(0) }
            }
        }
    }

    /**
     * Accepts an already-parsed JsonObject or converts other values through Gson's tree; anything
     * not becoming an object gives null.
     */
    private fun anyToJsonObject(v: Any?): JsonObject? {
        if (v is JsonObject) return v
        if (v == null) return null
        return try {
            val el = Gson().toJsonTree(v)
            if (el.isJsonObject) el.asJsonObject else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A List is rebuilt item by item: JsonObjects are kept, maps are converted, others go through
     * Gson, and items that do not become objects are dropped silently.
     */
    private fun anyToJsonArray(v: Any?): JsonArray? {
        if (v is JsonArray) return v
        if (v == null) return null
        if (v is List<*>) {
            val arr = JsonArray()
            for (item in v) {
                when (item) {
                    is JsonObject -> arr.add(item)
                    is Map<*, *> -> arr.add(mapToJsonObject(item))
                    else -> {
                        try {
                            val el = Gson().toJsonTree(item)
                            if (el.isJsonObject) arr.add(el.asJsonObject)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            // An empty result is reported as null, so callers cannot tell an empty list from
            // missing data.
            return if (arr.size() > 0) arr else null
        }
        return try {
            val el = Gson().toJsonTree(v)
            if (el.isJsonArray) el.asJsonArray else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Null keys are skipped; numbers, booleans and strings keep their JSON type, while nested
     * values are stored as their toString text.
     */
    private fun mapToJsonObject(m: Map<*, *>): JsonObject {
        val obj = JsonObject()
        for ((k, vv) in m) {
            if (k == null) continue
            val key = k.toString()
            when (vv) {
                null -> obj.add(key, null)
                is Number -> obj.addProperty(key, vv)
                is Boolean -> obj.addProperty(key, vv)
                is String -> obj.addProperty(key, vv)
                else -> obj.addProperty(key, vv.toString())
            }
        }
        return obj
    }

    /**
     * Accepts a bare array or an object wrapping it under list, profiles or data, checked in that
     * order; getAsJsonArray throws if the key holds a non-array value.
     */
    private fun parseProfilesArray(data: Any?): JsonArray? {
        if (data is JsonArray) return data
        if (data is JsonObject) {
            data.getAsJsonArray("list")?.let { return it }
            data.getAsJsonArray("profiles")?.let { return it }
            data.getAsJsonArray("data")?.let { return it }
        }
        return anyToJsonArray(data)
    }

    /**
     * With no subjects it hides the spinner and shows the empty hint; otherwise it binds labels
     * and selects the chart's position, falling back to 0 when the id is absent or not positive.
     */
    private fun bindSubjectSpinner(initialChartId: Int) {
        if (subjects.isEmpty()) {
            views.subjectSpinner.visibility = View.GONE
            views.subjectHint.visibility = View.VISIBLE
            views.subjectHint.text = context.getString(R.string.ai_advisor_subjects_empty)
            selectedChartId = 0
            applySubjectUi(-1)
            return
        }

        views.subjectSpinner.visibility = View.VISIBLE
        views.subjectHint.visibility = View.GONE
        val labels = subjects.map { AdvisorSubjects.subjectOptionLabel(it) }
        spinnerProgrammatic = true
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        views.subjectSpinner.adapter = adapter
        views.subjectSpinner.isEnabled = true
        val position = if (initialChartId > 0) {
            // For example, with subjects whose chart ids are 7, 12 and 20 and an initial id of 12,
            // the position is 1; an id of 99 gives -1 and falls back to 0.
            subjects.indexOfFirst { it.chartId == initialChartId }.takeIf { it >= 0 } ?: 0
        } else {
            0
        }
        views.subjectSpinner.setSelection(position)
        spinnerProgrammatic = false
        // Called directly because the listener was suppressed, so persistence and the subject UI
        // still run once.
        onSubjectSelected(position)
    }

    /**
     * Reads the quota to set the cost label, deduct rate, monthly price and server quick
     * questions; any failure just blanks the quota text.
     */
    fun loadQuota() {
        if (prefs.getInt("userId", 0) <= 0) return
        scope.launch {
            try {
                val resp = withContext(Dispatchers.IO) {
                    fetchAiAdvisorQuota()()
                }
                if (!resp.isSuccessful || resp.body()?.success != true) {
                    withContext(Dispatchers.Main) { views.quotaTv.text = "" }
                    return@launch
                }
                val data = resp.body()?.data
                if (data == null) {
                    withContext(Dispatchers.Main) { views.quotaTv.text = "" }
                    return@launch
                }
                deductRate = jsonDouble(data, "deductRate", 0.5)
                monthlyPrice = jsonDouble(data, "monthlyMemberPrice", 9.9)
                val isMember = jsonBoolean(data, "isMember")
                val rateLabel = formatTimes(deductRate)
                // Members get the member line; users with free answers left get the free count
                // plus the balance in full-width parentheses; everyone else gets rate and balance.
                val quotaText = when {
                    isMember -> context.getString(R.string.ai_advisor_quota_member)
                    jsonInt(data, "freeQuotaRemaining", 0) > 0 -> {
                        val freeLeft = jsonInt(data, "freeQuotaRemaining", 0)
                        val balanceLabel = formatTimes(jsonDouble(data, "remainingBalance", 0.0))
                        context.getString(R.string.ai_advisor_quota_free_fmt, freeLeft, rateLabel) +
                            "（${context.getString(R.string.ai_advisor_balance_suffix, balanceLabel)}）"
                    }
                    else -> context.getString(
                        R.string.ai_advisor_quota_balance_fmt,
                        rateLabel,
                        formatTimes(jsonDouble(data, "remainingBalance", 0.0))
                    )
                }
                val quickQuestions = AdvisorQuickQuestions.fromQuotaData(data, personalityMode)
                val defaultChartId = jsonInt(data, "defaultChartId", 0)
                withContext(Dispatchers.Main) {
                    views.quotaTv.text = quotaText
                    bindQuickChips(quickQuestions)
                    // Falls back to the quota's default chart only when no chart is selected yet
                    // and subjects are loaded.
                    if (selectedChartId <= 0 && defaultChartId > 0 && subjects.isNotEmpty()) {
                        bindSubjectSpinner(defaultChartId)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { views.quotaTv.text = "" }
            }
        }
    }

    /**
     * Chips are built fresh each time; the text is "category：question" when a category exists, but
     * tapping inserts only the question into the input.
     */
    private fun bindQuickChips(questions: List<AdvisorQuickQuestion>) {
        views.chips.removeAllViews()
        val enabled = selectedChartId > 0
        val inflater = LayoutInflater.from(context)
        // Eight density-independent pixels converted to pixels, for example 22 on a 2.75 density
        // screen.
        val gap = (8 * context.resources.displayMetrics.density).toInt()
        questions.forEach { item ->
            val question = item.question
            val category = item.category.takeIf { it.isNotEmpty() }
            val chipText = category?.let { "$it：$question" } ?: question
            val chip = inflater.inflate(R.layout.item_ai_advisor_quick_chip, views.chips, false) as TextView
            chip.text = chipText
            chip.isEnabled = enabled
            chip.alpha = if (enabled) 1f else 0.55f
            chip.setOnClickListener {
                // Re-checked at tap time because the enabled state may be stale after subject
                // changes.
                if (selectedChartId <= 0) return@setOnClickListener
                views.input.setText(question)
            }
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Only chips after the first get the top gap, so the list starts flush with its
            // container.
            if (views.chips.childCount > 0) lp.topMargin = gap
            views.chips.addView(chip, lp)
        }
    }

    /**
     * Updates existing chips in place when the subject changes; unlike bindQuickChips it also
     * switches the text color between a darker and a lighter gray.
     */
    private fun refreshQuickChipsEnabled() {
        val enabled = selectedChartId > 0
        for (index in 0 until views.chips.childCount) {
            val chip = views.chips.getChildAt(index) as? TextView ?: continue
            chip.isEnabled = enabled
            chip.alpha = if (enabled) 1f else 0.55f
            chip.setTextColor(if (enabled) 0xFF444444.toInt() else 0xFF999999.toInt())
        }
    }

    /**
     * Returns the default for missing, null or non-numeric values, so a numeric string such as
     * "0.5" is ignored.
     */
    private fun jsonDouble(obj: JsonObject, key: String, def: Double): Double {
        val el = obj.get(key) ?: return def
        return if (el.isJsonPrimitive && !el.isJsonNull && el.asJsonPrimitive.isNumber) el.asDouble else def
    }

    private fun jsonInt(obj: JsonObject, key: String, def: Int): Int {
        val el = obj.get(key) ?: return def
        return if (el.isJsonPrimitive && !el.isJsonNull && el.asJsonPrimitive.isNumber) el.asInt else def
    }

    /**
     * Missing, null and non-primitive values all read as false.
     */
    private fun jsonBoolean(obj: JsonObject, key: String): Boolean {
        val el = obj.get(key) ?: return false
        return el.isJsonPrimitive && !el.isJsonNull && el.asBoolean
    }

    /**
     * Checks in order: at least 2 characters after trimming, a chart selected, no request already
     * running; each failing check stops before tracking or clearing the input.
     */
    private fun sendQuestion() {
        val text = views.input.text?.toString()?.trim().orEmpty()
        if (text.length < 2) {
            Toast.makeText(context, R.string.ai_advisor_question_short, Toast.LENGTH_SHORT).show()
            return
        }
        if (selectedChartId <= 0) {
            Toast.makeText(context, R.string.ai_advisor_select_subject, Toast.LENGTH_SHORT).show()
            return
        }
        if (AiAdvisorSessionStore.isAsking) return

        val trackDetail = if (personalityMode) "自我探索发送提问" else "命理顾问发送提问"
        TrackingHelper.trackAction(
            context,
            "/pages/ai-advisor/ai-advisor",
            "点击按钮",
            trackDetail
        )
        // The input is cleared before the request; the error and pay paths put the question back
        // so it is not lost.
        views.input.setText("")
        updateAskingUi()

        // A blank server message falls back to the friendly network error text.
        val showError = { msg: String ->
            views.input.setText(text)
            Toast.makeText(
                context,
                msg.ifBlank { FriendlyError.networkError(context) },
                Toast.LENGTH_LONG
            ).show()
        }
        AiAdvisorSessionStore.requestAsk(
            text,
            selectedChartId,
            if (personalityMode) "personality" else "prediction",
            {
                // Reloads the quota so the remaining count and balance reflect the charge for this
                // question.
                scope.launch { loadQuota() }
            },
            showError,
            { msg ->
                views.input.setText(text)
                showPayDialog(text, msg)
            },
            showError
        )
    }

    /**
     * Sets the selected subject as the current profile with only id, name and relation filled,
     * then switches to tab 1 when hosted in MainActivity; any other host only gets a toast.
     */
    private fun goPaipan() {
        val idx = views.subjectSpinner.selectedItemPosition
        val subject = subjects.getOrNull(idx) ?: return
        AppState.currentProfile = AppState.ProfileItem(
            subject.profileId,
            subject.profileName,
            null,
            null,
            null,
            null,
            false,
            null,
            null,
            subject.relation
        )
        (context as? MainActivity)?.switchToTab(1) ?: Toast.makeText(
            context,
            R.string.ai_advisor_go_paipan,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Needs an AppCompatActivity host and a logged-in user; otherwise only the question is
     * restored.
     */
    private fun showPayDialog(question: String, apiMessage: String?) {
        views.input.setText(question)
        val act = context as? AppCompatActivity ?: return
        val userId = prefs.getInt("userId", 0)
        if (userId <= 0) return

        // The server message is preferred; otherwise the text uses the loaded rate and price, for
        // example 0.5 and 9.9 before any quota load.
        val quotaMsg = apiMessage?.takeIf { it.isNotBlank() }
            ?: context.getString(
                R.string.ai_advisor_pay_message_fmt,
                formatTimes(deductRate),
                monthlyPrice
            )

        scope.launch {
            val price = fetchUnitPrice(this@AiAdvisorScreenHelper)
            // Fully qualified so it resolves to the package-level function instead of this member
            // of the same name.
            com.elrevan.ui.advisor.showPayDialog(act, userId, this@AiAdvisorScreenHelper, price, quotaMsg)
        }
    }

    /**
     * Rounds to two decimals and drops trailing zeros: 2.0 gives "2", 0.5 gives "0.5", 1.236 gives
     * "1.24", 3.10 gives "3.1".
     */
    private fun formatTimes(n: Double): String {
        val r = kotlin.math.round(n * 100.0) / 100.0
        val rounded = kotlin.math.round(r).toInt()
        return if (kotlin.math.abs(r - rounded) < 1e-6) rounded.toString() else {
            String.format(Locale.US, "%.2f", r).trimEnd('0').trimEnd('.')
        }
    }

    /**
     * Returns a suspend lambda rather than calling the API, so callers invoke it inside their own
     * IO context.
     */
    private fun fetchAppConfig(): suspend () -> Response<ApiResponse<JsonObject>> =
        { ApiClient.api.getAppConfig(null) }

    private fun fetchAiAdvisorQuota(): suspend () -> Response<ApiResponse<JsonObject>> =
        { ApiClient.api.getAiAdvisorQuota() }

    // The legacy flag switches personality mode off even when it is enabled.
    private fun applyPersonalityMode(aiAdvisorOn: Boolean, legacyOn: Boolean) {
        personalityMode = aiAdvisorOn && !legacyOn
    }

    private fun showQuotaLoadFailed() {
        views.quotaTv.text = context.getString(R.string.ai_advisor_quota_load_failed)
        bindQuickChips(quickQuestions())
    }

    private fun showQuota(
        quotaText: String,
        quick: List<AdvisorQuickQuestion>,
        def: Int
    ) {
        views.quotaTv.text = quotaText
        bindQuickChips(quick)
        // Picks a chart from the default only when nothing is selected and subjects exist, then
        // rebinds the spinner with it.
        if (def > 0 && selectedChartId <= 0 && subjects.isNotEmpty()) {
            bindSubjectSpinner(AdvisorSubjects.pickInitialChartId(subjects, def, 0))
        }
    }

    private fun showNetworkError() {
        views.quotaTv.text = FriendlyError.networkError(context)
        bindQuickChips(quickQuestions())
    }

    private fun clearSubjects() {
        // Emptying the list first makes bindSubjectSpinner show the empty-subject state.
        subjects = emptyList()
        bindSubjectSpinner(0)
    }

    private fun bindSubjectSpinnerFor(chartId: Int) {
        bindSubjectSpinner(chartId)
    }

    companion object {
        /**
         * Key under which the last chosen chart id is stored and later restored by loadSubjects.
         */
        private const val PREF_CHART_ID = "ai_advisor_chart_id"

        /**
         * Opens the private preference file named elrevan; the userId key read by this helper is
         * expected in the same preferences.
         */
        fun prefs(context: Context) =
            context.getSharedPreferences("elrevan", Context.MODE_PRIVATE)
    }
}
