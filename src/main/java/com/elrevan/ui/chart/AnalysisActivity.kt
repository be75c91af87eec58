package com.elrevan.ui.chart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.api.ApiResponse
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.data.AppState
import com.elrevan.data.FlowAnalysisDisplay
import com.elrevan.data.PersistedTaskStatusKey
import com.elrevan.databinding.ActivityAnalysisBinding
import com.elrevan.databinding.AnalysisDisclaimerCardBinding
import com.elrevan.databinding.AnalysisNotesFeedbackSectionBinding
import com.elrevan.databinding.AnalysisOverallSectionItemBinding
import com.elrevan.databinding.AnalysisReportUnlockCardBinding
import com.elrevan.databinding.AnalysisResultBlockBinding
import com.elrevan.databinding.AnalysisUnlockCardBinding
import com.elrevan.ui.billing.InterpretConfirmHelper
import com.elrevan.ui.billing.reportUnlockStart

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import retrofit2.Response

/**
 * AI analysis of one chart: overall, decadal and yearly reports, monthly/daily/hourly flows, and the
 * notes and feedback of each result. Requests, polling and result display live in the ui/chart
 * pieces that take this activity; this class holds their state and wires them to the views.
 */
class AnalysisActivity : AppCompatActivity() {

    data class DecadalItem(val startAge: Int, val endAge: Int, val palaceName: String)
    data class PendingDecadalPoll(val resultId: Int, val storageKey: String, val startAge: Int, val endAge: Int)
    data class PendingYearlyPoll(val resultId: Int, val start: Int, val end: Int)
    data class FlowMonthlyItem(val lunarMonth: Int, val resultKey: String, val label: String)
    data class FlowDailyItem(val lunarDay: Int, val resultKey: String, val label: String)
    data class FlowHourlyItem(val timeIndex: Int, val resultKey: String, val label: String)

    /** A flow item's reading: its status (Chinese or key) and text. */
    private class FlowResult(val status: String?, val content: String)

    /** Main dispatcher: pieces switch to IO themselves where they need to. */
    val scope = CoroutineScope(Job() + Dispatchers.Main)
    private lateinit var binding: ActivityAnalysisBinding
    private val gson = Gson()

    var chartId = 0
    /** internal: a public getter would clash with the framework's hidden Context.getUserId(). */
    internal var userId = 0
    var analysisLang: String? = null
    var chartData: JsonObject? = null
    var birthInfo: JsonObject? = null

    var overallAnalysisPendingResultId: Int? = null
    var overallPollJob: Job? = null
    /** Report-mode segment (true = personality) that the polled overall request was submitted in. */
    var overallPollSubmitSegment = false
    var hasOverallResult = false
    var overallShowSample = false
    var reportPreviewCut = false
    var reportPreviewRemainingChars = 0
    var personalityFreeTitles: List<String> = emptyList()
    var personalityUnlocked = false
    var pendingDecadalPoll: PendingDecadalPoll? = null
    var pendingYearlyPoll: PendingYearlyPoll? = null
    /** Keyed by "startAge-endAge". */
    val decadalResults = mutableMapOf<String, String>()
    /** Keyed by "year" or "startYear-endYear". */
    val yearlyResults = mutableMapOf<String, String>()

    var flowYearMonthly = 0
    var flowYearDaily = 0
    var flowYearHourly = 0
    var flowDailyMonth = 1
    var flowHourlyMonth = 1
    var flowHourlyDay = 1
    var flowMonthlyAnalyzingKey: String? = null
    var flowDailyAnalyzingKey: String? = null
    var flowHourlyAnalyzingKey: String? = null

    private var flowDailyDay = 1
    private var personalityEnabled = false
    private var legacyEnabled = true
    private var personalitySegmentSelected = false
    /** Completed overall list rows by report mode ("personality" / "prediction"). */
    private val savedOverallRows = mutableMapOf<String, JsonObject>()
    private var decadalPollJob: Job? = null
    private var yearlyPollJob: Job? = null
    private var decadalItems: List<DecadalItem> = emptyList()
    private var flowMonthlyItems: List<FlowMonthlyItem> = emptyList()
    private var flowDailyItems: List<FlowDailyItem> = emptyList()
    private var flowHourlyItems: List<FlowHourlyItem> = emptyList()
    private val flowMonthlyResults = mutableMapOf<String, FlowResult>()
    private val flowDailyResults = mutableMapOf<String, FlowResult>()
    private val flowHourlyResults = mutableMapOf<String, FlowResult>()
    private val flowQueried = mutableSetOf<String>()
    /** Completed once today's lunar date (the flows' default year, month and day) is known. */
    private val flowDefaultsReady = CompletableDeferred<Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAnalysisBinding.inflate(layoutInflater)
        setContentView(binding.root)
        TrackingHelper.trackPageEnter(this, PAGE_PATH, "命盘分析")
        binding.toolbarBack.toolbarBackBtn.setOnClickListener { finish() }

        chartId = intent.getIntExtra("chartId", 0)
        userId = intent.getIntExtra("userId", 0)
        if (userId == 0) userId = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("userId", 0)
        analysisLang = AppLang.apiLangOrNull(this)
        if (intent.getBooleanExtra("launchedFromChartDetail", false)) restoreReturnToChartDetail()
        binding.analysisTitleText.text = intent.getStringExtra("profileName").orEmpty()
        binding.analysisSubtitleText.text = listOf("solarDate", "time").mapNotNull { intent.getStringExtra(it)?.takeIf { s -> s.isNotBlank() } }.joinToString(" ")
        personalityUnlocked = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(PERSONALITY_UNLOCKED_KEY + chartId, false)
        restorePersistedPolls()

        bindTabs()
        bindOverallActions()
        bindTips()
        binding.analysisBtnReanalyzeDecadal.setOnClickListener { startDecadal() }
        binding.analysisBtnReanalyzeYearly.setOnClickListener { startYearly() }
        binding.flowDailyQueryBtn.setOnClickListener { queryFlowDaily() }
        binding.flowHourlyQueryBtn.setOnClickListener { queryFlowHourly() }
        bindNotesFeedbackSection(binding.analysisSectionOverall.root, "overall", null)
        // Results, progress and messages appear once there is something to show.
        for (v in listOf(binding.analysisSectionOverall.root, binding.analysisAiLabelOverall, binding.analysisMessageOverall, binding.analysisMessageDecadal, binding.analysisMessageYearly,
            binding.analysisLoadingRowDecadal, binding.analysisLoadingRowYearly, binding.analysisStatusOverall,
            binding.analysisStatusDecadal, binding.analysisStatusYearly, binding.flowMonthlyLoading, binding.flowMonthlyError,
            binding.flowDailyLoading, binding.flowDailyError, binding.flowDailyInauspiciousTip, binding.flowHourlyLoading,
            binding.flowHourlyError)) v.visibility = View.GONE
        renderDecadalBlocks()
        renderYearlyBlocks()
        updateOverallButtonVisibility()
        syncOverallAnalyzingUiFromPendingState()
        selectTab(intent.getStringExtra("initialTab")?.takeIf { it in TABS } ?: "overall")

        loadAnnouncement()
        loadFlowDefaults()
        scope.launch {
            loadAppConfig()
            loadChartDetail()
            loadSavedAnalyses()
        }
    }

    override fun onPause() {
        TrackingHelper.trackPageLeave(this, PAGE_PATH, "命盘分析")
        super.onPause()
    }

    /**
     * A normal exit (back, toolbar back) drops the "return to chart detail" target, so the chart
     * tab does not reopen the detail screen on its next resume. A destroy by the system keeps it.
     */
    override fun finish() {
        AppState.fromChartDetailToAnalysis = false
        AppState.clearPendingChartDetailReturn()
        clearReturnToChartDetailPrefs(this)
        super.finish()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** After a process restart the return target survives only in the preferences. */
    private fun restoreReturnToChartDetail() {
        if (AppState.pendingChartDetailChartId > 0) return
        val p = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val cid = p.getInt(RETURN_CHART_ID, 0)
        if (cid <= 0) return
        AppState.setPendingChartDetailReturn(
            cid, p.getInt(RETURN_USER_ID, 0), p.getString(RETURN_PROFILE_NAME, "").orEmpty(),
            p.getString(RETURN_SOLAR_DATE, "").orEmpty(), p.getString(RETURN_LUNAR_DATE, "").orEmpty(), p.getString(RETURN_TIME, "").orEmpty(),
        )
        AppState.fromChartDetailToAnalysis = true
    }

    // ---------- tabs, report mode, tips ----------

    private fun tabViews(): Map<String, Pair<TextView, View>> = mapOf(
        "overall" to (binding.analysisTabOverall to binding.analysisContentOverall),
        "decadal" to (binding.analysisTabDecadal to binding.analysisContentDecadal),
        "yearly" to (binding.analysisTabYearly to binding.analysisContentYearly),
        "monthly" to (binding.analysisTabMonthly to binding.analysisContentMonthly),
        "daily" to (binding.analysisTabDaily to binding.analysisContentDaily),
        "hourly" to (binding.analysisTabHourly to binding.analysisContentHourly),
    )

    private fun bindTabs() {
        for ((name, views) in tabViews()) views.first.setOnClickListener { selectTab(name) }
        binding.reportModePersonality.setOnClickListener { selectReportMode(true) }
        binding.reportModePrediction.setOnClickListener { selectReportMode(false) }
    }

    private fun selectTab(tab: String) {
        for ((name, views) in tabViews()) {
            views.first.isSelected = name == tab
            views.first.alpha = if (name == tab) 1f else 0.6f
            views.second.visibility = if (name == tab) View.VISIBLE else View.GONE
        }
        // Each flow list is queried the first time its tab opens.
        if (tab in FLOW_TABS && flowQueried.add(tab)) {
            when (tab) {
                "monthly" -> queryFlowMonthly()
                "daily" -> queryFlowDaily()
                "hourly" -> queryFlowHourly()
            }
        }
    }

    fun personalityModeActive(): Boolean =
        if (personalityEnabled && legacyEnabled) personalitySegmentSelected else personalityEnabled && !legacyEnabled

    private fun reportModeKey() = if (personalityModeActive()) "personality" else "prediction"

    private fun selectReportMode(personality: Boolean) {
        if (personalitySegmentSelected == personality) return
        personalitySegmentSelected = personality
        updateReportModeSegment()
        applySavedOverallForMode()
        if (personality) refreshPersonalityUnlock()
    }

    private fun updateReportModeSegment() {
        binding.reportModeSeg.visibility = if (personalityEnabled && legacyEnabled) View.VISIBLE else View.GONE
        binding.reportModePersonality.isSelected = personalityModeActive()
        binding.reportModePrediction.isSelected = !personalityModeActive()
        binding.reportModePersonality.alpha = if (personalityModeActive()) 1f else 0.6f
        binding.reportModePrediction.alpha = if (personalityModeActive()) 0.6f else 1f
    }

    private fun bindTips() {
        binding.analysisTipsHeader.setOnClickListener {
            val open = binding.analysisGuideText.visibility != View.VISIBLE
            binding.analysisGuideText.visibility = if (open) View.VISIBLE else View.GONE
            binding.analysisTipsArrow.text = if (open) "▼" else "▶"
        }
    }

    // ---------- loading ----------

    private suspend fun loadAppConfig() {
        try {
            val res = fetchAppConfig()
            val data = res.body()?.data
            if (res.isSuccessful && res.body()?.success == true && data != null) {
                personalityEnabled = configFlag(data.get("personalityReportEnabled"))
                legacyEnabled = configFlag(data.get("legacyPredictionEnabled"))
            }
        } catch (_: Exception) {
        }
        updateReportModeSegment()
        if (personalityModeActive()) refreshPersonalityUnlock()
    }

    /** Config flags accept true, "true" and "1". */
    private fun configFlag(el: JsonElement?): Boolean =
        el != null && el.isJsonPrimitive && (el.asString == "true" || el.asString == "1")

    private suspend fun loadChartDetail() {
        try {
            val res = fetchChartDetail()
            val obj = objOf(res.body()?.data)
            if (res.isSuccessful && res.body()?.success == true && obj != null) {
                chartData = chartDataOf(obj)
                birthInfo = obj.get("birthInfo")?.takeIf { it.isJsonObject }?.asJsonObject
                val name = obj.text("姓名", "name").orEmpty()
                if (binding.analysisTitleText.text.isNullOrBlank()) binding.analysisTitleText.text = name
                setupDecadalSpinner()
                setupYearlySpinners()
            }
            if (chartData == null) toast(getString(R.string.chart_data_error))
        } catch (e: Exception) {
            toast(FriendlyError.networkError(this))
        }
    }

    /** The chart sits under 命盘数据 or chartData, as an object or as a JSON string. */
    private fun chartDataOf(obj: JsonObject): JsonObject? {
        val el = obj.get("命盘数据") ?: obj.get("chartData") ?: return null
        return try {
            val parsed = if (el.isJsonPrimitive) JsonParser.parseString(el.asString) else el
            parsed.takeIf { it.isJsonObject }?.asJsonObject
        } catch (_: Exception) {
            null
        }
    }

    private fun loadAnnouncement() {
        scope.launch {
            try {
                val res = fetchAnalysisAnnouncement()
                val text = objOf(res.body()?.data)?.text("announcementText")?.trim()
                if (res.isSuccessful && !text.isNullOrEmpty()) {
                    binding.analysisNotice.text = text
                    binding.analysisNotice.visibility = View.VISIBLE
                }
            } catch (_: Exception) {
            }
        }
    }

    /** Reads the saved results of this chart, then resumes the polls left pending. */
    private suspend fun loadSavedAnalyses() {
        try {
            val res = fetchAnalysisList(this)
            if (res.isSuccessful && res.body()?.success == true) applySavedRows(rowsOf(res.body()?.data))
        } catch (_: Exception) {
        }
        recoverPendingPolls()
    }

    private fun applySavedRows(rows: List<JsonObject>) {
        savedOverallRows.clear()
        decadalResults.clear()
        yearlyResults.clear()
        var processingOverall: JsonObject? = null
        // The list is newest first; walking it oldest first lets the newest row of a key win.
        for (row in rows.asReversed()) {
            val key = row.text("resultKey", "结果键").orEmpty()
            val status = PersistedTaskStatusKey.fromAnalysisListRow(row)
            val content = row.text("content", "分析结果").orEmpty()
            when (row.text("type", "分析类型")) {
                "overall" -> {
                    val mode = if (row.flag("isPersonality")) "personality" else "prediction"
                    if (status == "completed") savedOverallRows[mode] = row
                    else if (status == "processing" && mode == reportModeKey()) processingOverall = row
                }
                "decadal" -> if (status == "completed") decadalResults[key] = content
                "yearly" -> if (status == "completed") yearlyResults[key] = content
            }
        }
        applySavedOverallForMode()
        renderDecadalBlocks()
        renderYearlyBlocks()
        val rid = processingOverall?.number("id", "resultId")
        if (rid != null && overallAnalysisPendingResultId == null) {
            overallAnalysisPendingResultId = rid
            overallPollSubmitSegment = personalityModeActive()
            RecoverOverallPollingAfterListLoaded(this, rid).run()
        }
    }

    private fun applySavedOverallForMode() {
        val row = savedOverallRows[reportModeKey()]
        if (row == null) {
            hasOverallResult = false
            if (!overallShowSample) binding.analysisOverallSectionsContainer.removeAllViews()
            binding.analysisAiLabelOverall.visibility = View.GONE
            binding.analysisSectionOverall.root.visibility = View.GONE
            updateOverallButtonVisibility()
            return
        }
        applyReportPreviewFlags(row)
        collectFreePreviewTitles(row).takeIf { it.isNotEmpty() }?.let { personalityFreeTitles = it }
        SavedAnalysisApplier(this, reportPreviewCut, reportPreviewRemainingChars).invoke(row.text("content", "分析结果").orEmpty())
    }

    private suspend fun recoverPendingPolls() {
        val rid = overallAnalysisPendingResultId
        if (rid != null && overallPollJob?.isActive != true) {
            when (fetchOverallStatusKeyOrNull(rid)) {
                "completed" -> try {
                    val data = fetchOverallStatus(this, rid).body()?.data
                    extractContent(data, RecoveredOverallContentHandler(this, rid, data))
                } catch (_: Exception) {
                    RecoverOverallPollingAfterListLoaded(this, rid).run()
                }
                "failed" -> {
                    overallAnalysisPendingResultId = null
                    clearPersistedOverallPendingResultId()
                    syncOverallAnalyzingUiFromPendingState()
                }
                else -> RecoverOverallPollingAfterListLoaded(this, rid).run()
            }
        }
        pendingDecadalPoll?.takeIf { decadalPollJob?.isActive != true }?.let { p ->
            val (status, data) = statusOf { fetchDecadalAnalysisStatus(p, this) }
            when (status) {
                "completed" -> extractContent(data, buildDecadalCompletionCallback(p))
                "failed" -> { pendingDecadalPoll = null; clearPersistedDecadalPending() }
                else -> startDecadalPollForPending(p)
            }
        }
        pendingYearlyPoll?.takeIf { yearlyPollJob?.isActive != true }?.let { p ->
            val (status, data) = statusOf { fetchYearlyStatus(this, p) }
            when (status) {
                "completed" -> extractContent(data) { applyYearlyCompletedResult(p, it) }
                "failed" -> { pendingYearlyPoll = null; clearPersistedYearlyPending() }
                else -> startYearlyPollForPending(p)
            }
        }
    }

    /** One status request: its normalized key (null when unknown) and its data. */
    private suspend fun statusOf(fetch: suspend () -> Response<ApiResponse<Any>>): Pair<String?, Any?> = try {
        val res = fetch()
        val data = res.body()?.data
        (if (res.isSuccessful && res.body()?.success == true) PersistedTaskStatusKey.fromAnalysisStatusPayload(data) else null) to data
    } catch (_: Exception) {
        null to null
    }

    // ---------- overall report ----------

    private fun bindOverallActions() {
        binding.analysisBtnStartOverall.setOnClickListener { startOverall() }
        binding.analysisBtnReanalyzeOverall.setOnClickListener { startOverall() }
        binding.analysisBtnSaveSummaryOverall.setOnClickListener { openMemoryCard("overall", null) }
        binding.analysisOverallViewSample.setOnClickListener { showSample() }
        binding.analysisOverallSampleClose.setOnClickListener {
            overallShowSample = false
            binding.analysisOverallSectionsContainer.removeAllViews()
            applySavedOverallForMode()
        }
    }

    private fun startOverall() {
        if (overallAnalysisPendingResultId != null) return
        previewThenRun({ fetchDeductPreview(previewBody("overall")) }) {
            binding.analysisBtnStartOverall.visibility = View.GONE
            binding.analysisBtnReanalyzeOverall.visibility = View.GONE
            showSectionLoading("overall")
            overallPollSubmitSegment = personalityModeActive()
            val body = analysisBody().apply { addProperty("isPersonalityReport", personalityModeActive()) }
            scope.launch {
                requestAnalysis("overall", body, AnalysisActivityOverallCallback(this@AnalysisActivity),
                    R.id.analysis_loading_row_overall, R.id.analysis_progress_overall, R.id.analysis_status_overall)
            }
        }
    }

    fun startOverallPollForResultId(resultId: Int) {
        overallAnalysisPendingResultId = resultId
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(pendingKey("overall"), resultId).apply()
        syncOverallAnalyzingUiFromPendingState()
        overallPollJob?.cancel()
        overallPollJob = scope.launch {
            PollAndShowResultJob(
                this@AnalysisActivity, R.id.analysis_progress_overall, resultId, R.id.analysis_loading_row_overall,
                R.id.analysis_status_overall, null, { content -> onOverallPolled(content) }, { updateOverallButtonVisibility() },
                POLL_MAX_ATTEMPTS,
            ).run()
        }
    }

    /** A polled overall report is kept for the segment it was asked in, and shown if that segment is open. */
    private fun onOverallPolled(content: String) {
        val mode = if (overallPollSubmitSegment) "personality" else "prediction"
        savedOverallRows[mode] = JsonObject().apply {
            addProperty("content", content)
            addProperty("reportPreviewCut", reportPreviewCut)
            addProperty("reportPreviewRemainingChars", reportPreviewRemainingChars)
        }
        if (mode == reportModeKey()) SavedAnalysisApplier(this, reportPreviewCut, reportPreviewRemainingChars).invoke(content)
        else updateOverallButtonVisibility()
    }

    fun syncOverallAnalyzingUiFromPendingState() {
        if (overallAnalysisPendingResultId != null) {
            showSectionLoading("overall")
        } else {
            binding.analysisLoadingRowOverall.visibility = View.GONE
            binding.analysisProgressOverall.visibility = View.GONE
        }
        updateOverallButtonVisibility()
    }

    fun clearPersistedOverallPendingResultId() {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(pendingKey("overall")).apply()
    }

    fun updateOverallButtonVisibility() {
        val idle = overallAnalysisPendingResultId == null
        binding.analysisOverallActionBar.visibility = View.VISIBLE
        binding.analysisBtnStartOverall.visibility = if (idle && !hasOverallResult) View.VISIBLE else View.GONE
        binding.analysisBtnReanalyzeOverall.visibility = if (idle && hasOverallResult) View.VISIBLE else View.GONE
        binding.analysisBtnSaveSummaryOverall.visibility = if (hasOverallResult && !overallShowSample) View.VISIBLE else View.GONE
        // The sample banner offers a sample report while there is no report of one's own.
        binding.analysisOverallSampleBanner.visibility = if (!hasOverallResult) View.VISIBLE else View.GONE
        binding.analysisOverallViewSample.visibility = if (!hasOverallResult && !overallShowSample) View.VISIBLE else View.GONE
        binding.analysisOverallSampleClose.visibility = if (overallShowSample) View.VISIBLE else View.GONE
        binding.analysisOverallEmptyHint.visibility = if (idle && !hasOverallResult && !overallShowSample) View.VISIBLE else View.GONE
    }

    private fun showSample() {
        scope.launch {
            try {
                val res = fetchAnalysisSample()
                if (!res.isSuccessful || res.body()?.success != true) {
                    toast(FriendlyError.friendlyMessage(res, getString(R.string.request_failed)))
                    return@launch
                }
                extractContent(res.body()?.data) { sample ->
                    overallShowSample = true
                    setOverallResultSections(sample)
                    binding.analysisOverallSectionsContainer.visibility = View.VISIBLE
                    updateOverallButtonVisibility()
                }
            } catch (_: Exception) {
                toast(FriendlyError.networkError(this@AnalysisActivity))
            }
        }
    }

    /** Preview flags of a status payload or list row: reportPreviewCut and reportPreviewRemainingChars. */
    fun applyReportPreviewFlags(data: Any?) {
        val obj = objOf(data)
        reportPreviewCut = obj?.flag("reportPreviewCut") == true
        reportPreviewRemainingChars = if (reportPreviewCut) obj?.number("reportPreviewRemainingChars") ?: 0 else 0
    }

    /** Titles of the personality sections that the free preview shows (freePreviewTitles). */
    fun collectFreePreviewTitles(data: Any?): List<String> =
        objOf(data)?.get("freePreviewTitles")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { e -> e.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() } }
            ?: emptyList()

    /**
     * Splits the report into its titled sections. In a personality report that is not unlocked,
     * the dimensions outside the free titles are replaced by an unlock card; a report cut for preview
     * ends with the report-unlock card.
     */
    fun setOverallResultSections(text: String) {
        val container = binding.analysisOverallSectionsContainer
        container.removeAllViews()
        val locked = mutableListOf<String>()
        for ((title, body) in splitSections(text)) {
            if (!overallShowSample && personalitySectionLocked(title)) locked.add(title)
            else addSectionView(container, title, body)
        }
        if (locked.isNotEmpty()) {
            val card = AnalysisUnlockCardBinding.inflate(layoutInflater, container, false)
            card.unlockHint.text = getString(R.string.analysis_personality_locked_hint, locked.joinToString("、"))
            card.unlockBtn.setOnClickListener { startReportUnlock() }
            container.addView(card.root)
        }
        if (reportPreviewCut && !overallShowSample) {
            val card = AnalysisReportUnlockCardBinding.inflate(layoutInflater, container, false)
            card.reportUnlockHint.text = getString(R.string.analysis_report_preview_cut_hint, reportPreviewRemainingChars)
            card.reportUnlockBtn.setOnClickListener { startReportUnlock() }
            container.addView(card.root)
        }
        AnalysisDisclaimerCardBinding.inflate(layoutInflater, container, false).also {
            it.disclaimerContent.text = getString(R.string.analysis_disclaimer_content)
            container.addView(it.root)
        }
    }

    private fun personalitySectionLocked(title: String): Boolean =
        personalityModeActive() && !personalityUnlocked && title in PERSONALITY_DIMENSION_TITLES &&
            title !in personalityFreeTitles.ifEmpty { PERSONALITY_COMMON_TITLES }

    private fun startReportUnlock() {
        val personality = personalityModeActive()
        scope.launch {
            reportUnlockStart(userId, chartId, personality, this@AnalysisActivity, { onUnlockFlowDone(personality) }, scope, this@AnalysisActivity)
        }
    }

    /**
     * The unlock flow ends this way after a failed or cancelled payment too, so only the server's
     * quote may unlock the personality report.
     */
    private fun onUnlockFlowDone(personality: Boolean) {
        if (personality) refreshPersonalityUnlock() else scope.launch { loadSavedAnalyses() }
    }

    private fun onReportUnlocked() {
        personalityUnlocked = true
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(PERSONALITY_UNLOCKED_KEY + chartId, true).apply()
        scope.launch { loadSavedAnalyses() }
    }

    /** The server's quote says whether this chart's personality report is unlocked already. */
    private fun refreshPersonalityUnlock() {
        if (personalityUnlocked) return
        scope.launch {
            try {
                if (UnlockQuoteLoader(this@AnalysisActivity).load().unlocked) {
                    onReportUnlocked()
                }
            } catch (_: Exception) {
            }
        }
    }

    // ---------- decadal and yearly ----------

    private fun setupDecadalSpinner() {
        val palaces = chartData?.get("palaces")?.takeIf { it.isJsonArray }?.asJsonArray ?: return
        decadalItems = palaces.mapNotNull { p ->
            val o = p.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val range = o.getAsJsonObject("decadal")?.get("range")?.takeIf { it.isJsonArray }?.asJsonArray
            if (range == null || range.size() < 2) null
            else DecadalItem(range[0].asInt, range[1].asInt, o.text("name").orEmpty())
        }.sortedWith(DecadalAgeComparator<Any>())
        val labels = decadalItems.map { getString(R.string.analysis_decadal_item_fmt, it.startAge, it.endAge, it.palaceName) }
        binding.analysisDecadalSpinner.adapter = spinnerAdapter(labels)
        // The decadal that holds the current nominal age is picked first.
        val age = birthYear()?.let { Calendar.getInstance().get(Calendar.YEAR) - it + 1 }
        decadalItems.indexOfFirst { age != null && age in it.startAge..it.endAge }.takeIf { it >= 0 }
            ?.let { binding.analysisDecadalSpinner.setSelection(it) }
    }

    private fun birthYear(): Int? = chartData?.text("solar", "solarDate")?.substringBefore('-')?.toIntOrNull()

    private fun setupYearlySpinners() {
        val now = Calendar.getInstance().get(Calendar.YEAR)
        val years = ((birthYear() ?: (now - 60))..(now + 20)).toList()
        val labels = years.map { getString(R.string.analysis_year_fmt, it) }
        for (s in listOf(binding.analysisYearlyStart, binding.analysisYearlyEnd)) {
            s.adapter = spinnerAdapter(labels)
            years.indexOf(now).takeIf { it >= 0 }?.let { s.setSelection(it) }
            s.tag = years
        }
    }

    private fun startDecadal() {
        val item = decadalItems.getOrNull(binding.analysisDecadalSpinner.selectedItemPosition) ?: return
        if (pendingDecadalPoll != null) return
        val key = "${item.startAge}-${item.endAge}"
        val ages = JsonObject().apply { addProperty("startAge", item.startAge); addProperty("endAge", item.endAge) }
        previewThenRun({ fetchDeductPreview(previewBody("decadal", ages)) }) {
            binding.decadalActionBar.visibility = View.GONE
            showSectionLoading("decadal")
            val body = analysisBody(ages).apply { addProperty("resultKey", key) }
            scope.launch {
                requestAnalysis("decadal", body, AnalysisActivityDecadalCallback(key, item, this@AnalysisActivity),
                    R.id.analysis_loading_row_decadal, R.id.analysis_progress_decadal, R.id.analysis_status_decadal)
            }
        }
    }

    private fun startYearly() {
        @Suppress("UNCHECKED_CAST")
        val years = binding.analysisYearlyStart.tag as? List<Int> ?: return
        if (pendingYearlyPoll != null) return
        val start = years.getOrNull(binding.analysisYearlyStart.selectedItemPosition) ?: return
        // An end before the start asks for the start year alone.
        val end = Ref.IntRef().apply { element = maxOf(start, years.getOrNull(binding.analysisYearlyEnd.selectedItemPosition) ?: start) }
        val range = JsonObject().apply { addProperty("startYear", start); addProperty("endYear", end.element) }
        previewThenRun({ fetchDeductPreview(previewBody("yearly", range)) }) {
            binding.yearlyActionBar.visibility = View.GONE
            showSectionLoading("yearly")
            val body = analysisBody(range).apply { addProperty("resultKey", yearlyKey(start, end.element)) }
            scope.launch {
                requestAnalysis("yearly", body, AnalysisActivityYearlyCallback(start, end, this@AnalysisActivity),
                    R.id.analysis_loading_row_yearly, R.id.analysis_progress_yearly, R.id.analysis_status_yearly)
            }
        }
    }

    private fun yearlyKey(start: Int, end: Int) = if (start == end) "$start" else "$start-$end"

    fun persistDecadalPending(p: PendingDecadalPoll) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(pendingKey("decadal"), "${p.resultId}|${p.storageKey}|${p.startAge}|${p.endAge}").apply()
    }

    fun clearPersistedDecadalPending() {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(pendingKey("decadal")).apply()
    }

    fun persistYearlyPending(p: PendingYearlyPoll) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(pendingKey("yearly"), "${p.resultId}|${p.start}|${p.end}").apply()
    }

    private fun clearPersistedYearlyPending() {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(pendingKey("yearly")).apply()
    }

    private fun restorePersistedPolls() {
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        overallAnalysisPendingResultId = prefs.getInt(pendingKey("overall"), 0).takeIf { it > 0 }
        prefs.getString(pendingKey("decadal"), null)?.split("|")?.takeIf { it.size == 4 }?.let { f ->
            val id = f[0].toIntOrNull(); val s = f[2].toIntOrNull(); val e = f[3].toIntOrNull()
            if (id != null && s != null && e != null) pendingDecadalPoll = PendingDecadalPoll(id, f[1], s, e)
        }
        prefs.getString(pendingKey("yearly"), null)?.split("|")?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 3 }?.let { f ->
            pendingYearlyPoll = PendingYearlyPoll(f[0], f[1], f[2])
        }
    }

    private fun pendingKey(kind: String) = "analysis_pending_${kind}_${userId}_$chartId"

    fun startDecadalPollForPending(p: PendingDecadalPoll) {
        binding.decadalActionBar.visibility = View.GONE
        showSectionLoading("decadal")
        decadalPollJob = scope.launch {
            PollAndShowResultJob(
                this@AnalysisActivity, R.id.analysis_progress_decadal, p.resultId, R.id.analysis_loading_row_decadal,
                R.id.analysis_status_decadal, null, { content -> applyDecadalCompletedResult(content, p.storageKey, p.startAge, p.endAge) },
                { binding.decadalActionBar.visibility = View.VISIBLE }, POLL_MAX_ATTEMPTS,
            ).run()
        }
    }

    fun applyDecadalCompletedResult(content: String, storageKey: String, startAge: Int, endAge: Int) {
        decadalResults[storageKey] = content.ifEmpty { getString(R.string.analysis_no_content_fallback) }
        renderDecadalBlocks()
        decadalItems.indexOfFirst { it.startAge == startAge && it.endAge == endAge }.takeIf { it >= 0 }
            ?.let { binding.analysisDecadalSpinner.setSelection(it) }
        binding.decadalActionBar.visibility = View.VISIBLE
        binding.analysisMessageDecadal.visibility = View.GONE
    }

    fun startYearlyPollForPending(p: PendingYearlyPoll) {
        binding.yearlyActionBar.visibility = View.GONE
        showSectionLoading("yearly")
        yearlyPollJob = scope.launch {
            PollAndShowResultJob(
                this@AnalysisActivity, R.id.analysis_progress_yearly, p.resultId, R.id.analysis_loading_row_yearly,
                R.id.analysis_status_yearly, null, { content -> applyYearlyCompletedResult(p, content) },
                {
                    pendingYearlyPoll = null
                    clearPersistedYearlyPending()
                    binding.yearlyActionBar.visibility = View.VISIBLE
                },
                POLL_MAX_ATTEMPTS,
            ).run()
        }
    }

    private fun applyYearlyCompletedResult(p: PendingYearlyPoll, content: String) {
        if (pendingYearlyPoll?.resultId == p.resultId) {
            pendingYearlyPoll = null
            clearPersistedYearlyPending()
        }
        binding.analysisLoadingRowYearly.visibility = View.GONE
        binding.analysisProgressYearly.visibility = View.GONE
        binding.analysisStatusYearly.visibility = View.GONE
        yearlyResults[yearlyKey(p.start, p.end)] = content.ifEmpty { getString(R.string.analysis_no_content_fallback) }
        renderYearlyBlocks()
        binding.yearlyActionBar.visibility = View.VISIBLE
        binding.analysisMessageYearly.visibility = View.GONE
    }

    private fun renderDecadalBlocks() {
        val container = binding.decadalBlocksContainer
        container.removeAllViews()
        for ((key, content) in decadalResults.entries.sortedBy { it.key.substringBefore('-').toIntOrNull() ?: 0 }) {
            val ages = key.split("-")
            addResultBlock(container, getString(R.string.analysis_decadal_block_fmt, ages.first(), ages.last()), content, "decadal", key)
        }
        showResultsState(decadalResults.isEmpty(), binding.decadalEmptyHint, binding.analysisBtnReanalyzeDecadal,
            binding.analysisAiLabelDecadal, binding.analysisResultLabelDecadal, binding.analysisResultHintDecadal)
    }

    private fun renderYearlyBlocks() {
        val container = binding.yearlyBlocksContainer
        container.removeAllViews()
        for (entry in yearlyResults.entries.sortedWith(YearlyKeyComparator())) {
            addResultBlock(container, getString(R.string.analysis_yearly_block_fmt, entry.key), entry.value, "yearly", entry.key)
        }
        showResultsState(yearlyResults.isEmpty(), binding.yearlyEmptyHint, binding.analysisBtnReanalyzeYearly,
            binding.analysisAiLabelYearly, binding.analysisResultLabelYearly, binding.analysisResultHintYearly)
    }

    private fun showResultsState(empty: Boolean, emptyHint: View, startButton: TextView, vararg withResults: View) {
        emptyHint.visibility = if (empty) View.VISIBLE else View.GONE
        for (v in withResults) v.visibility = if (empty) View.GONE else View.VISIBLE
        startButton.text = getString(if (empty) R.string.start_analysis else R.string.continue_analysis)
    }

    /** A collapsible block: title, the result's sections, and its notes and feedback. */
    private fun addResultBlock(container: LinearLayout, title: String, content: String, resultType: String, resultKey: String) {
        val block = AnalysisResultBlockBinding.inflate(layoutInflater, container, false)
        block.blockTitle.text = title
        for ((t, b) in splitSections(content)) addSectionView(block.blockSectionsContainer, t, b)
        val section = AnalysisNotesFeedbackSectionBinding.inflate(layoutInflater, block.blockContentContainer, false)
        block.blockContentContainer.addView(section.root)
        bindNotesFeedbackSection(section.root, resultType, resultKey)
        loadNotesAndFeedbackForSection(section.root, resultType, resultKey)
        bindBlockToggle(block, expanded = true)
        container.addView(block.root)
    }

    private fun bindBlockToggle(block: AnalysisResultBlockBinding, expanded: Boolean) {
        fun show(open: Boolean) {
            block.blockContentContainer.visibility = if (open) View.VISIBLE else View.GONE
            block.blockArrow.text = if (open) "▼" else "▶"
        }
        show(expanded)
        block.blockHeader.setOnClickListener { show(block.blockContentContainer.visibility != View.VISIBLE) }
    }

    // ---------- shared request and result helpers ----------

    /** Body of every analyze request; extra fields are copied in. */
    private fun analysisBody(extra: JsonObject? = null) = JsonObject().apply {
        addProperty("chartId", chartId)
        addProperty("userId", userId)
        add("chartData", chartData)
        add("birthInfo", birthInfo)
        addProperty("lang", AppLang.analysisRequestLang(this@AnalysisActivity))
        extra?.entrySet()?.forEach { add(it.key, it.value) }
    }

    private fun previewBody(type: String, extra: JsonObject? = null) = JsonObject().apply {
        addProperty("userId", userId)
        addProperty("chartId", chartId)
        addProperty("type", type)
        extra?.entrySet()?.forEach { add(it.key, it.value) }
    }

    /**
     * Asks for the deduct preview, then confirms the charge with the user before [onConfirm].
     * Too few times opens the purchase dialog instead.
     */
    private fun previewThenRun(fetch: suspend () -> Response<ApiResponse<Any>>, onConfirm: () -> Unit) {
        scope.launch {
            val res = try {
                fetch()
            } catch (_: Exception) {
                toast(FriendlyError.networkError(this@AnalysisActivity))
                return@launch
            }
            if (isFinishing || isDestroyed) return@launch
            if (!res.isSuccessful || res.body()?.success != true) {
                toast(FriendlyError.friendlyMessage(res, getString(R.string.get_deduct_info_failed)))
                return@launch
            }
            val meta = InterpretConfirmHelper.parseDeductPreviewData(res.body()?.data)
            if (!meta.isMember && meta.deduct > 0.0 && meta.balance + 1e-9 < meta.deduct) {
                showInsufficientAnalysisTimesDialog(getString(R.string.analysis_times_insufficient_message))
                return@launch
            }
            val msg = when {
                meta.isMember -> getString(R.string.analysis_confirm_member_msg)
                meta.deduct <= 0.0 -> getString(R.string.analysis_confirm_free_msg)
                else -> getString(R.string.analysis_confirm_pay_msg,
                    FriendlyError.formatAnalysisTimesAmount(meta.balance), FriendlyError.formatAnalysisTimesAmount(meta.deduct))
            }
            AlertDialog.Builder(this@AnalysisActivity)
                .setTitle(R.string.analysis_confirm_title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok) { _, _ -> onConfirm() }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    fun showInsufficientAnalysisTimesDialog(msg: String) {
        scope.launch {
            val unitPrice = fetchUnitPriceForDialog()
            showInsufficientTimesDialog(unitPrice, msg)
        }
    }

    /**
     * The text of a status payload or sample: 分析结果 / content / result, as a string or as an
     * array of {title, mergedContent|content}.
     */
    fun extractContent(data: Any?, cb: (String) -> Unit) {
        val obj = objOf(data)
        val el = obj?.get("分析结果") ?: obj?.get("content") ?: obj?.get("result")
        val text = when {
            el == null || el.isJsonNull -> ""
            el.isJsonPrimitive -> el.asString
            el.isJsonArray -> el.asJsonArray.joinToString("\n\n") { formatContentElement(it) }
            else -> ""
        }
        cb(stripOrnamentalMarkersAfterSentencePunct(text).trim())
    }

    /** Markdown-like markers (**, ##) left after a sentence's end are dropped. */
    private fun stripOrnamentalMarkersAfterSentencePunct(text: String): String =
        text.replace(ORNAMENT_AFTER_PUNCT, SentencePunctuationGroup)

    /** A processing task whose 创建时间 is older than the poll window will not finish. */
    fun isStaleProcessingTask(data: Any?): Boolean {
        val created = PersistedTaskStatusKey.createdTimeFromAnalysisStatusPayload(data) ?: return false
        return System.currentTimeMillis() - created > STALE_PROCESSING_MS
    }

    fun tabFromProgressId(progressId: Int): String = when (progressId) {
        R.id.analysis_progress_decadal -> "decadal"
        R.id.analysis_progress_yearly -> "yearly"
        else -> "overall"
    }

    fun setAnalysisMessage(label: String, msg: String) {
        val tv = when (label) {
            "overall" -> binding.analysisMessageOverall
            "decadal" -> binding.analysisMessageDecadal
            "yearly" -> binding.analysisMessageYearly
            else -> return
        }
        tv.text = msg
        tv.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun showSectionLoading(label: String) {
        val views = when (label) {
            "decadal" -> Triple(binding.analysisLoadingRowDecadal, binding.analysisProgressDecadal, binding.analysisStatusDecadal)
            "yearly" -> Triple(binding.analysisLoadingRowYearly, binding.analysisProgressYearly, binding.analysisStatusYearly)
            else -> Triple(binding.analysisLoadingRowOverall, binding.analysisProgressOverall, binding.analysisStatusOverall)
        }
        views.first.visibility = View.VISIBLE
        views.second.visibility = View.VISIBLE
        views.third.text = getString(R.string.analyzing_please_wait)
        views.third.visibility = View.VISIBLE
        setAnalysisMessage(label, "")
    }

    /** Sections start at a 【title】 or # title line, or at a known personality dimension title. */
    private fun splitSections(text: String): List<Pair<String, String>> {
        val out = mutableListOf<Pair<String, String>>()
        var title = ""
        val body = StringBuilder()
        fun flush() {
            if (title.isNotEmpty() || body.isNotBlank()) out.add(title to body.toString().trim())
            body.setLength(0)
        }
        for (line in stripOrnamentalMarkersAfterSentencePunct(text).replace("\r\n", "\n").split("\n")) {
            val t = line.trim()
            val heading = SECTION_HEADING.matchEntire(t)?.groupValues?.drop(1)?.firstOrNull { it.isNotEmpty() }
                ?: t.takeIf { it in PERSONALITY_DIMENSION_TITLES }
            if (heading != null) {
                flush()
                title = heading.trim()
            } else {
                body.append(line).append('\n')
            }
        }
        flush()
        return out
    }

    private fun addSectionView(container: LinearLayout, title: String, body: String) {
        val item = AnalysisOverallSectionItemBinding.inflate(layoutInflater, container, false)
        item.sectionTitle.text = title
        item.sectionTitle.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        item.sectionContent.text = body.split("\n").map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n") { formatParagraph(it) }
        container.addView(item.root)
    }

    private fun openMemoryCard(resultType: String, resultKey: String?) {
        startActivity(Intent(this, MemoryCardActivity::class.java).apply {
            putExtra("chartId", chartId)
            putExtra("userId", userId)
            putExtra("resultType", resultType)
            putExtra("resultKey", resultKey)
        })
    }

    // ---------- notes and feedback ----------

    /** Wires one notes/feedback section (the overall one, or one per decadal/yearly block). */
    fun bindNotesFeedbackSection(root: View, resultType: String, resultKey: String?) {
        val s = AnalysisNotesFeedbackSectionBinding.bind(root)
        s.analysisNotesList.layoutManager = LinearLayoutManager(this)
        s.analysisNotesList.isNestedScrollingEnabled = false
        s.analysisNotesAdd.setOnClickListener {
            editTextDialog(R.string.analysis_note_add_title, "") { text -> scope.launch { addNote(text, resultType, resultKey, root) } }
        }
        s.analysisBtnSaveSummary.setOnClickListener { openMemoryCard(resultType, resultKey) }
        s.analysisFeedbackScores.removeAllViews()
        for (score in 1..5) {
            s.analysisFeedbackScores.addView(TextView(this).apply {
                text = "☆"
                textSize = 24f
                setPadding(8, 0, 8, 0)
                setOnClickListener { showFeedbackScore(s, score) }
            })
        }
        s.analysisFeedbackSubmit.setOnClickListener {
            val body = JsonObject().apply {
                addProperty("chartId", chartId)
                addProperty("userId", userId)
                addProperty("resultType", resultType)
                if (resultKey != null) addProperty("resultKey", resultKey)
                addProperty("score", (s.analysisFeedbackScores.tag as? Int) ?: 0)
                addProperty("comment", s.analysisFeedbackComment.text.toString().trim())
                addProperty("allowPhone", s.analysisFeedbackAllowPhone.isChecked)
            }
            scope.launch {
                try {
                    val res = submitFeedbackResponse(body)
                    if (res.isSuccessful && res.body()?.success == true) showFeedbackDone(s, true)
                    else toast(FriendlyError.friendlyMessage(res, getString(R.string.content_inappropriate)))
                } catch (_: Exception) {
                    toast(FriendlyError.networkError(this@AnalysisActivity))
                }
            }
        }
    }

    private fun showFeedbackScore(s: AnalysisNotesFeedbackSectionBinding, score: Int) {
        s.analysisFeedbackScores.tag = score
        for (i in 0 until s.analysisFeedbackScores.childCount) {
            (s.analysisFeedbackScores.getChildAt(i) as TextView).text = if (i < score) "★" else "☆"
        }
    }

    private fun showFeedbackDone(s: AnalysisNotesFeedbackSectionBinding, done: Boolean) {
        s.analysisFeedbackDone.visibility = if (done) View.VISIBLE else View.GONE
        for (v in listOf(s.analysisFeedbackSubmit, s.analysisFeedbackComment, s.analysisFeedbackAllowPhone)) {
            v.visibility = if (done) View.GONE else View.VISIBLE
        }
        for (i in 0 until s.analysisFeedbackScores.childCount) s.analysisFeedbackScores.getChildAt(i).isEnabled = !done
    }

    fun loadNotesAndFeedbackForSection(root: View, resultType: String, resultKey: String?) {
        val s = AnalysisNotesFeedbackSectionBinding.bind(root)
        scope.launch {
            try {
                val res = fetchChartNotes(resultType, resultKey)
                if (res.isSuccessful && res.body()?.success == true) {
                    val notes = rowsOf(res.body()?.data).mapNotNull { n ->
                        val id = n.number("noteId", "id") ?: return@mapNotNull null
                        AnalysisNoteItem(id, n.text("content", "内容").orEmpty(), n.text("createdAt", "创建时间").orEmpty())
                    }
                    s.analysisNotesList.adapter = NotesAdapter(notes, NoteEditHandler(this@AnalysisActivity, s.analysisNotesList, root, resultType, resultKey))
                }
                val fb = objOf(fetchChartFeedback(resultType, resultKey).body()?.data)
                if (fb?.flag("submitted") == true) {
                    fb.number("score")?.let { showFeedbackScore(s, it) }
                    showFeedbackDone(s, true)
                }
            } catch (_: Exception) {
            }
        }
    }

    internal fun showEditNoteDialog(note: AnalysisNoteItem, notesList: RecyclerView, sectionRoot: View, resultType: String, resultKey: String?) {
        editTextDialog(R.string.analysis_note_edit_title, note.content) { text ->
            scope.launch { saveNoteEdit(note, text, sectionRoot, resultType, resultKey) }
        }
    }

    private fun editTextDialog(titleRes: Int, initial: String, onOk: (String) -> Unit) {
        val input = EditText(this).apply { setText(initial); minLines = 3 }
        AlertDialog.Builder(this)
            .setTitle(titleRes)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ -> onOk(input.text.toString().trim()) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    // ---------- flows ----------

    /** Today's lunar date is the flows' default; the solar date stands in until it is known. */
    private fun loadFlowDefaults() {
        val cal = Calendar.getInstance()
        flowYearMonthly = cal.get(Calendar.YEAR); flowYearDaily = flowYearMonthly; flowYearHourly = flowYearMonthly
        flowDailyMonth = cal.get(Calendar.MONTH) + 1; flowHourlyMonth = flowDailyMonth
        flowHourlyDay = cal.get(Calendar.DAY_OF_MONTH)
        flowDailyDay = flowHourlyDay
        scope.launch {
            try {
                val res = fetchSolarToLunar(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
                val o = objOf(res.body()?.data)
                if (res.isSuccessful && o != null) {
                    o.number("lunarYear")?.let { flowYearMonthly = it; flowYearDaily = it; flowYearHourly = it }
                    o.number("lunarMonth")?.let { flowDailyMonth = it; flowHourlyMonth = it }
                    o.number("lunarDay")?.let { flowHourlyDay = it; flowDailyDay = it }
                }
            } catch (_: Exception) {
            }
            val years = ((flowYearMonthly - 10)..(flowYearMonthly + 10)).toList()
            val yearLabels = years.map { getString(R.string.analysis_year_fmt, it) }
            val months = (1..12).toList()
            val monthLabels = months.map { getString(R.string.analysis_lunar_month_fmt, it) }
            val days = (1..30).toList()
            val dayLabels = days.map { getString(R.string.analysis_lunar_day_fmt, it) }
            bindSpinner(binding.flowMonthlyYearSpinner, years, yearLabels, flowYearMonthly) {
                if (it != flowYearMonthly) { flowYearMonthly = it; queryFlowMonthly() }
            }
            bindSpinner(binding.flowDailyYearSpinner, years, yearLabels, flowYearDaily) { flowYearDaily = it }
            bindSpinner(binding.flowDailyMonthSpinner, months, monthLabels, flowDailyMonth) { flowDailyMonth = it }
            bindSpinner(binding.flowDailyDaySpinner, days, dayLabels, flowDailyDay) { flowDailyDay = it }
            bindSpinner(binding.flowHourlyYearSpinner, years, yearLabels, flowYearHourly) { flowYearHourly = it }
            bindSpinner(binding.flowHourlyMonthSpinner, months, monthLabels, flowHourlyMonth) { flowHourlyMonth = it }
            bindSpinner(binding.flowHourlyDaySpinner, days, dayLabels, flowHourlyDay) { flowHourlyDay = it }
            flowDefaultsReady.complete(Unit)
        }
    }

    private fun spinnerAdapter(labels: List<String>) =
        ArrayAdapter(this, android.R.layout.simple_spinner_item, labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

    private fun bindSpinner(spinner: Spinner, values: List<Int>, labels: List<String>, current: Int, onPick: (Int) -> Unit) {
        spinner.adapter = spinnerAdapter(labels)
        values.indexOf(current).takeIf { it >= 0 }?.let { spinner.setSelection(it, false) }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                values.getOrNull(position)?.let(onPick)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun flowParams(year: Int, lunarMonth: Int?, lunarDay: Int?) = JsonObject().apply {
        addProperty("year", year)
        if (lunarMonth != null) addProperty("lunarMonth", lunarMonth)
        if (lunarDay != null) addProperty("lunarDay", lunarDay)
    }

    /** Queries one flow list; rows go to [onRows], failures to the tab's error line. */
    private fun queryFlow(loading: View, error: TextView, fetch: suspend () -> Response<ApiResponse<Any>>, onRows: (List<JsonObject>) -> Unit) {
        loading.visibility = View.VISIBLE
        error.visibility = View.GONE
        scope.launch {
            flowDefaultsReady.await()
            try {
                val res = fetch()
                loading.visibility = View.GONE
                if (res.isSuccessful && res.body()?.success == true) onRows(rowsOf(res.body()?.data))
                else showFlowError(error, FriendlyError.friendlyMessage(res, getString(R.string.request_failed)))
            } catch (_: Exception) {
                loading.visibility = View.GONE
                showFlowError(error, FriendlyError.networkError(this@AnalysisActivity))
            }
        }
    }

    private fun showFlowError(error: TextView, msg: String) {
        error.text = msg
        error.visibility = View.VISIBLE
    }

    /** A flow row may carry its reading: 状态/status and 分析结果/content. */
    private fun embeddedResults(rows: List<JsonObject>, into: MutableMap<String, FlowResult>) {
        into.clear()
        for (r in rows) {
            val key = r.text("resultKey", "结果键") ?: continue
            val content = r.text("分析结果", "content", "analysis").orEmpty()
            val status = r.text("状态", "statusKey", "status")
            if (content.isNotBlank() || status != null) into[key] = FlowResult(status ?: "completed", content)
        }
    }

    private fun queryFlowMonthly() = queryFlow(binding.flowMonthlyLoading, binding.flowMonthlyError,
        { fetchFlowMonthly(analysisBody(flowParams(flowYearMonthly, null, null))) }) { rows ->
        flowMonthlyItems = rows.mapNotNull { r ->
            val m = r.number("lunarMonth", "month") ?: return@mapNotNull null
            FlowMonthlyItem(m, r.text("resultKey", "结果键") ?: "$flowYearMonthly-$m", r.text("label", "title") ?: getString(R.string.analysis_lunar_month_fmt, m))
        }
        embeddedResults(rows, flowMonthlyResults)
        RefreshFlowMonthlyRunner(this).invoke()
    }

    private fun queryFlowDaily() {
        queryFlow(binding.flowDailyLoading, binding.flowDailyError,
            { DailyFlowQueryRequest(analysisBody(flowParams(flowYearDaily, flowDailyMonth, flowDailyDay))).fetch() }) { rows ->
            flowDailyItems = rows.mapNotNull { r ->
                val d = r.number("lunarDay", "day") ?: return@mapNotNull null
                FlowDailyItem(d, r.text("resultKey", "结果键") ?: "$flowYearDaily-$flowDailyMonth-$d", r.text("label", "title") ?: getString(R.string.analysis_lunar_day_fmt, d))
            }
            embeddedResults(rows, flowDailyResults)
            RefreshFlowDailyRunner(this).invoke()
        }
        loadInauspiciousTip()
    }

    private fun queryFlowHourly() = queryFlow(binding.flowHourlyLoading, binding.flowHourlyError,
        { flowHourlyQueryRes(analysisBody(flowParams(flowYearHourly, flowHourlyMonth, flowHourlyDay))) }) { rows ->
        flowHourlyItems = rows.mapNotNull { r ->
            val t = r.number("timeIndex") ?: return@mapNotNull null
            FlowHourlyItem(t, r.text("resultKey", "结果键") ?: "$flowYearHourly-$flowHourlyMonth-$flowHourlyDay-$t", r.text("label", "timeName", "title") ?: "$t")
        }
        embeddedResults(rows, flowHourlyResults)
        RefreshFlowHourlyRunner(this).invoke()
    }

    private fun loadInauspiciousTip() {
        scope.launch {
            try {
                val res = InauspiciousDaysRequest(this@AnalysisActivity).fetch()
                val days = jsonOf(res.body()?.data)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
                if (res.isSuccessful && days.isNotEmpty()) {
                    val formatter = InauspiciousDayFormatter(this@AnalysisActivity)
                    binding.flowDailyInauspiciousTip.text =
                        getString(R.string.flow_daily_inauspicious_tip_fmt, flowYearDaily, days.joinToString("、") { formatter(it) })
                    binding.flowDailyInauspiciousTip.visibility = View.VISIBLE
                }
            } catch (_: Exception) {
            }
        }
    }

    fun refreshFlowMonthlyList(): Unit = renderFlowList(binding.flowMonthlyList, flowMonthlyItems, { it.resultKey }, { it.label },
        flowMonthlyResults, flowMonthlyAnalyzingKey) { item ->
        previewThenRun({ fetchDeductPreview(previewBody("monthly", flowParams(flowYearMonthly, item.lunarMonth, null))) }) {
            flowMonthlyAnalyzingKey = item.resultKey
            refreshFlowMonthlyList()
            scope.launch { FlowMonthlyAnalyzeJob(this@AnalysisActivity, item).run() }
        }
    }

    fun refreshFlowDailyList(): Unit = renderFlowList(binding.flowDailyList, flowDailyItems, { it.resultKey }, { it.label },
        flowDailyResults, flowDailyAnalyzingKey) { item ->
        previewThenRun({ DailyDeductPreviewRequest(previewBody("daily", flowParams(flowYearDaily, flowDailyMonth, item.lunarDay))).fetch() }) {
            flowDailyAnalyzingKey = item.resultKey
            refreshFlowDailyList()
            scope.launch { FlowDailyAnalysis(this@AnalysisActivity, item).run() }
        }
    }

    fun refreshFlowHourlyList(): Unit = renderFlowList(binding.flowHourlyList, flowHourlyItems, { it.resultKey }, { it.label },
        flowHourlyResults, flowHourlyAnalyzingKey) { item ->
        val at = flowParams(flowYearHourly, flowHourlyMonth, flowHourlyDay).apply { addProperty("timeIndex", item.timeIndex) }
        previewThenRun({ flowHourlyPreviewRes(previewBody("hourly", at)) }) {
            flowHourlyAnalyzingKey = item.resultKey
            refreshFlowHourlyList()
            scope.launch { FlowHourlyAnalyzeJob(this@AnalysisActivity, item).run() }
        }
    }

    /** One block per item: its reading, "analyzing", or an analyze button (one analysis at a time). */
    private fun <T> renderFlowList(
        container: LinearLayout, items: List<T>, key: (T) -> String, label: (T) -> String,
        results: Map<String, FlowResult>, analyzingKey: String?, onAnalyze: (T) -> Unit,
    ) {
        container.removeAllViews()
        for (item in items) {
            val block = AnalysisResultBlockBinding.inflate(layoutInflater, container, false)
            block.blockTitle.text = label(item)
            val r = results[key(item)]
            val processing = r != null && PersistedTaskStatusKey.fromEmbeddedFlowStatus(r.status) == "processing"
            val body: View = when {
                analyzingKey == key(item) || (processing && r?.content.isNullOrBlank()) ->
                    TextView(this).apply { text = getString(R.string.analyzing_please_wait) }
                r != null && r.content.isNotBlank() -> TextView(this).apply {
                    text = FlowAnalysisDisplay.formatFlowResultBodyForDisplay(r.status, r.content, AppLang.isEnglishPreferred(this@AnalysisActivity))
                    setTextIsSelectable(true)
                }
                else -> Button(this).apply {
                    text = getString(R.string.analysis_flow_analyze)
                    isEnabled = analyzingKey == null
                    setOnClickListener { onAnalyze(item) }
                }
            }
            block.blockSectionsContainer.addView(body)
            bindBlockToggle(block, expanded = true)
            container.addView(block.root)
        }
    }

    /**
     * Polls a flow analysis until it ends; a completed reading is kept for its item. [onDone] runs
     * on the main thread in every case.
     */
    fun pollFlowResult(resultId: Int, resultKey: String, type: String, onDone: () -> Unit) {
        val results = when (type) {
            "monthly" -> flowMonthlyResults
            "daily" -> flowDailyResults
            else -> flowHourlyResults
        }
        scope.launch {
            var failure: Int? = R.string.analysis_timeout_retry
            for (attempt in 1..POLL_MAX_ATTEMPTS) {
                delay(POLL_INTERVAL_MS)
                val (status, data) = statusOf { PollFlowResultRes(this@AnalysisActivity, resultId).fetch() }
                if (status == "completed") {
                    val content = Ref.ObjectRef<String>().apply { element = "" }
                    extractContent(data, PollFlowResultCallback(content))
                    results[resultKey] = FlowResult("completed", content.element)
                    failure = null
                    break
                }
                if (status == "failed") { failure = R.string.analysis_failed; break }
                if (status == "processing" && isStaleProcessingTask(data)) break
            }
            failure?.let { toast(getString(it)) }
            onDone()
        }
    }

    /** Reloads the saved monthly readings from the analysis list. */
    fun loadFlowMonthlyResults(): Unit = loadFlowResults("monthly", flowMonthlyResults, { fetchAnalysisList(this) }) {
        RefreshFlowMonthlyRunner(this).invoke()
    }

    fun loadFlowDailyResults(): Unit = loadFlowResults("daily", flowDailyResults, { fetchFlowDailyResponse() }) {
        RefreshFlowDailyRunner(this).invoke()
    }

    fun loadFlowHourlyResults(): Unit = loadFlowResults("hourly", flowHourlyResults, { fetchFlowHourlyResponse() }) {
        RefreshFlowHourlyRunner(this).invoke()
    }

    private fun loadFlowResults(type: String, into: MutableMap<String, FlowResult>, fetch: suspend () -> Response<ApiResponse<Any>>, refresh: () -> Unit) {
        scope.launch {
            try {
                val res = fetch()
                if (res.isSuccessful && res.body()?.success == true) {
                    for (row in rowsOf(res.body()?.data).asReversed()) {
                        if (row.text("type", "分析类型") != type) continue
                        val key = row.text("resultKey", "结果键") ?: continue
                        val content = row.text("content", "分析结果").orEmpty()
                        if (content.isNotBlank()) into[key] = FlowResult(row.text("状态", "statusKey") ?: "completed", content)
                    }
                }
            } catch (_: Exception) {
            }
            refresh()
        }
    }

    // ---------- small helpers ----------

    private fun toast(msg: String) {
        if (!isFinishing && !isDestroyed) Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /** ApiResponse<Any> data arrives as Gson maps and lists; reading goes through a JSON tree. */
    private fun jsonOf(data: Any?): JsonElement? = when (data) {
        null -> null
        is JsonElement -> data
        else -> gson.toJsonTree(data)
    }

    private fun objOf(data: Any?): JsonObject? = jsonOf(data)?.takeIf { it.isJsonObject }?.asJsonObject

    /** A list answer: the data array itself, or its list/items array. */
    private fun rowsOf(data: Any?): List<JsonObject> {
        val el = jsonOf(data) ?: return emptyList()
        val arr = if (el.isJsonArray) el.asJsonArray
        else el.takeIf { it.isJsonObject }?.asJsonObject?.let { it.get("list") ?: it.get("items") }?.takeIf { it.isJsonArray }?.asJsonArray
        return arr?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
    }

    private fun JsonObject.text(vararg keys: String): String? =
        keys.firstNotNullOfOrNull { k -> get(k)?.takeIf { it.isJsonPrimitive }?.asString }

    private fun JsonObject.number(vararg keys: String): Int? = keys.firstNotNullOfOrNull { k ->
        get(k)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let { p -> if (p.isNumber) p.asDouble.toInt() else p.asString.toIntOrNull() }
    }

    /** Booleans are JSON booleans. */
    private fun JsonObject.flag(key: String): Boolean =
        get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean == true

    companion object {
        private const val PREFS = "elrevan"
        private const val PAGE_PATH = "/pages/analysis/analysis"
        private const val PERSONALITY_UNLOCKED_KEY = "elrevan_personality_unlocked_"
        private const val RETURN_CHART_ID = "return_chart_detail_chart_id"
        private const val RETURN_USER_ID = "return_chart_detail_user_id"
        private const val RETURN_PROFILE_NAME = "return_chart_detail_profile_name"
        private const val RETURN_SOLAR_DATE = "return_chart_detail_solar_date"
        private const val RETURN_LUNAR_DATE = "return_chart_detail_lunar_date"
        private const val RETURN_TIME = "return_chart_detail_time"
        private const val POLL_MAX_ATTEMPTS = 120
        internal const val POLL_INTERVAL_MS = 2500L
        private const val STALE_PROCESSING_MS = 15 * 60 * 1000L
        private val TABS = setOf("overall", "decadal", "yearly", "monthly", "daily", "hourly")
        private val FLOW_TABS = setOf("monthly", "daily", "hourly")
        private val SECTION_HEADING = Regex("^【(.+)】$|^#{1,6}\\s*(.+)$")
        private val ORNAMENT_AFTER_PUNCT = Regex("([。！？；])\\s*[*#＊]+")

        /** Where the analysis screen was opened from chart detail: kept so a restarted app can return there. */
        fun writeReturnToChartDetailPrefs(ctx: Context, chartId: Int, userId: Int, profileName: String, solarDate: String, lunarDate: String, time: String) {
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(RETURN_CHART_ID, chartId)
                .putInt(RETURN_USER_ID, userId)
                .putString(RETURN_PROFILE_NAME, profileName)
                .putString(RETURN_SOLAR_DATE, solarDate)
                .putString(RETURN_LUNAR_DATE, lunarDate)
                .putString(RETURN_TIME, time)
                .apply()
        }

        fun clearReturnToChartDetailPrefs(ctx: Context) {
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .remove(RETURN_CHART_ID).remove(RETURN_USER_ID).remove(RETURN_PROFILE_NAME)
                .remove(RETURN_SOLAR_DATE).remove(RETURN_LUNAR_DATE).remove(RETURN_TIME)
                .apply()
        }
    }
}
