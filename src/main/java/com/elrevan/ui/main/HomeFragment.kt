/*
 * Builds the home tab: entry buttons that log a tracking action and switch tabs in MainActivity, a
 * personality-report card shown only when a remote config flag is on, and a fortune summary
 * section. When that section is enabled, each resume with a logged-in user loads price data and
 * default-chart fortune data together. It renders the year, month, day and hour bodies through a
 * shared text pipeline: normalise, split off metadata lines, then add label spans and indents.
 * Eight auto-consume switches mirror server flags. Network calls run in a Main-dispatched scope
 * with IO hops; every continuation checks isAdded before touching views, and parseHomeFortuneAuto
 * must run before syncHomeFortuneAutoSwitches.
 */
package com.elrevan.ui.main

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.api.ApiResponse
import com.elrevan.api.TrackingHelper
import com.elrevan.data.AppState
import com.elrevan.ui.chart.AnalysisActivity
import com.elrevan.ui.util.SwitchTintUtil
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment : Fragment() {

    /**
     * Written with the outcome of the app config request once it finishes; false until then and on
     * any failure.
     */
    private var personalityReportEnabled = false
    /**
     * Chart id taken from the last successful fortune load, or 0 when there is no default chart;
     * openFlow ignores taps while it is 0 or below.
     */
    private var fortuneChartIdCache: Int = 0
    /**
     * Per-section confirmation texts filled by parseHomeFortuneAuto; an empty value makes the
     * switch show a toast instead of a confirm dialog.
     */
    private var homeFortuneHintYearly = ""
    private var homeFortuneHintMonthly = ""
    private var homeFortuneHintDaily = ""
    private var homeFortuneHintHourly = ""
    /**
     * Local copies of the server's per-section auto-consume flags; the switches change them before
     * posting, and the next load overwrites them with server values.
     */
    private var homeFortuneAutoYearly = false
    private var homeFortuneAutoMonthly = false
    private var homeFortuneAutoDaily = false
    private var homeFortuneAutoHourly = false
    /**
     * Set while code assigns isChecked, so the switch listeners can tell programmatic changes from
     * user taps and ignore them.
     */
    private var suppressHomeFortuneAutoSwitch = false
    /**
     * Makes ensureHomeFortuneAutoListeners run its wiring only once per fragment instance; later
     * calls return at once.
     */
    private var homeFortuneAutoListenersWired = false

    /**
     * Plain Job rather than SupervisorJob, on the Main dispatcher; onDestroyView cancels only its
     * children, so the scope itself stays usable for later launches.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Hides the parent of the hint view, which is the whole switch row, plus the body text and the
     * open button; ids that are not found are skipped.
     */
    private fun hideDataSection(root: View, hintId: Int, bodyId: Int, openBtnId: Int) {
        root.findViewById<View>(hintId)?.parent?.let { (it as? View)?.visibility = View.GONE }
        root.findViewById<View>(bodyId)?.visibility = View.GONE
        root.findViewById<View>(openBtnId)?.visibility = View.GONE
    }

    /**
     * Two cards, guide and data, each hold a year, month, day and hour switch; this array is used
     * only to tint them.
     */
    private val homeFortuneAutoSwitchIds =
        intArrayOf(
            R.id.home_fortune_guide_auto_year_switch,
            R.id.home_fortune_guide_auto_month_switch,
            R.id.home_fortune_guide_auto_day_switch,
            R.id.home_fortune_guide_auto_hour_switch,
            R.id.home_fortune_data_auto_year_switch,
            R.id.home_fortune_data_auto_month_switch,
            R.id.home_fortune_data_auto_day_switch,
            R.id.home_fortune_data_auto_hour_switch,
        )

    /**
     * Twelve slot labels, indexed 0 to 11 by the hour's timeIndex in
     * hourSlotTimeRangeDisplayFallback.
     */
    private val fortuneHourClockSlotIds =
        intArrayOf(
            R.string.fortune_hour_clock_slot_01,
            R.string.fortune_hour_clock_slot_02,
            R.string.fortune_hour_clock_slot_03,
            R.string.fortune_hour_clock_slot_04,
            R.string.fortune_hour_clock_slot_05,
            R.string.fortune_hour_clock_slot_06,
            R.string.fortune_hour_clock_slot_07,
            R.string.fortune_hour_clock_slot_08,
            R.string.fortune_hour_clock_slot_09,
            R.string.fortune_hour_clock_slot_10,
            R.string.fortune_hour_clock_slot_11,
            R.string.fortune_hour_clock_slot_12,
        )

    /**
     * Switches missing from the layout are skipped by the safe call.
     */
    private fun applyHomeFortuneSwitchTints(root: View) {
        homeFortuneAutoSwitchIds.forEach { id ->
            root.findViewById<Switch>(id)?.let { SwitchTintUtil.applyPrimaryContrastSwitchTints(it) }
        }
    }

    /** 隐藏提示文字所在的整行。 */
    private fun hideGuideRow(root: View, hintId: Int) {
        root.findViewById<View>(hintId)?.let { (it.parent as? View)?.visibility = View.GONE }
    }

    /** 隐藏月/日/时的自动开关行、摘要与跳转按钮，仅保留流年。 */
    private fun applyHomeFortuneMdhVisibility(root: View) {
        // Only the rows of the guide card are hidden here; its year row stays visible.
        hideGuideRow(root, R.id.home_fortune_guide_auto_month_hint)
        hideGuideRow(root, R.id.home_fortune_guide_auto_day_hint)
        hideGuideRow(root, R.id.home_fortune_guide_auto_hour_hint)
        // On the data card each section loses its switch row, its body text and its open button.
        hideDataSection(
            root,
            R.id.home_fortune_data_auto_month_hint,
            R.id.home_fortune_month_body,
            R.id.home_fortune_open_monthly,
        )
        hideDataSection(
            root,
            R.id.home_fortune_data_auto_day_hint,
            R.id.home_fortune_day_body,
            R.id.home_fortune_open_daily,
        )
        hideDataSection(
            root,
            R.id.home_fortune_data_auto_hour_hint,
            R.id.home_fortune_hour_body,
            R.id.home_fortune_open_hourly,
        )
    }

    /** 接口未下发时段文案时，按时辰序号回退到本地时段文案。 */
    private fun hourSlotTimeRangeDisplayFallback(timeIndex: Int): String {
        // The index is clamped, so 14 maps to slot 12 and -1 maps to slot 1 instead of going out
        // of bounds; the slot text is then placed into the solar-time format string.
        return getString(R.string.fortune_hour_solar_time_fmt, getString(fortuneHourClockSlotIds[timeIndex.coerceIn(0, 11)]))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // userId 0 in the "elrevan" prefs means nobody is logged in; every entry point below uses
        // this same check.
        val prefs = requireActivity().getSharedPreferences("elrevan", Context.MODE_PRIVATE)
        val userId = prefs.getInt("userId", 0)

        // Tab index 1 is the same target used by the fortune section's paipan button.
        view.findViewById<View>(R.id.home_btn_enter_paipan).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/home/home", "点击按钮", "首页进入排盘Tab")
            (activity as? MainActivity)?.switchToTab(1)
        }

        // The personality card starts hidden and is shown later by an async config request.
        bindPersonalityEntry(view, userId)
        // The flag is a compile-time constant in the companion object, so this branch is fixed for
        // a given build.
        if (!HOME_FORTUNE_SECTION_ENABLED) {
            // 区块关闭时隐藏整块运势卡片
            view.findViewById<View>(R.id.home_fortune_wrap).visibility = View.GONE
        }
        // 默认隐藏首页独立的欢迎试用条
        view.findViewById<View>(R.id.home_welcome_trial_banner).visibility = View.GONE
        // Tints are applied even when the fortune sections are hidden, so they are already in
        // place if those rows are shown.
        applyHomeFortuneSwitchTints(view)
        if (!HOME_FORTUNE_MDH_ENABLED) {
            applyHomeFortuneMdhVisibility(view)
        }
        // Listeners are wired before any data arrives; the switch states are not synced to server
        // flags until a load completes.
        bindHomeFortuneActions(view)

        // Logged-out users only get a toast here; the view stays interactive and each action does
        // its own userId check.
        if (userId == 0) {
            Toast.makeText(requireContext(), getString(R.string.please_login), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // There is nothing to update if the fragment has no view at this point.
        val root = view ?: return
        val prefs = requireActivity().getSharedPreferences("elrevan", Context.MODE_PRIVATE)
        val userId = prefs.getInt("userId", 0)
        // Reloading on every resume refreshes the section after the user returns from other
        // screens such as the analysis page.
        if (userId != 0 && HOME_FORTUNE_SECTION_ENABLED) {
            loadHomeFortuneSection(root, userId)
        }
    }

    override fun onDestroyView() {
        // Cancels in-flight loads and posts so their continuations stop before the views they
        // captured are discarded.
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    /** 仅当后端配置开启时展示性格分析入口 */
    private fun bindPersonalityEntry(v: View, userId: Int) {
        // The card stays hidden until the config request confirms the feature is enabled.
        val card = v.findViewById<View>(R.id.home_personality_card)
        card.visibility = View.GONE
        // userId is captured at bind time, so a login that happens after the view was created is
        // not seen by this click handler.
        v.findViewById<View>(R.id.home_personality_cta).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/home/home", "点击按钮", "首页进入性格分析报告")
            if (userId == 0) {
                Toast.makeText(requireContext(), getString(R.string.please_login), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            openPersonalityAnalysis(userId)
        }

        // A missing data object, a non-primitive value or any thrown exception all resolve to
        // false.
        scope.launch {
            val enabled = try {
                val res = withContext(Dispatchers.IO) {
                    fetchAppConfig()
                }
                // The body must be an ApiResponse whose data is a JsonObject; any other shape
                // gives null and then false.
                val data = (res.body() as? ApiResponse<*>)?.data as? JsonObject
                // Accepts JSON true, the string "true", or "1"; a numeric 1 gives false from
                // asBoolean but "1" from asString, so it also counts as enabled.
                data?.get("personalityReportEnabled")?.takeIf { it.isJsonPrimitive }?.let { el ->
                    el.asBoolean || el.asString == "true" || el.asString == "1"
                } ?: false
            } catch (_: Exception) {
                false
            }
            // The fragment may have been detached while the request was suspended, so views are
            // touched only while it is still added.
            if (!isAdded) return@launch
            personalityReportEnabled = enabled
            // card was looked up before the launch; cancelChildren in onDestroyView stops this
            // write once that view is gone.
            card.visibility = if (enabled) View.VISIBLE else View.GONE
        }
    }

    /**
     * Resolves the user's default chart first and opens AnalysisActivity only if a positive chart
     * id comes back.
     */
    private fun openPersonalityAnalysis(userId: Int) {
        scope.launch {
            val chartId = try {
                val r = withContext(Dispatchers.IO) {
                    fetchUserDefaultChart(userId)
                }
                val data = (r.body() as? ApiResponse<*>)?.data as? JsonObject
                // A missing or non-primitive chartId becomes 0, and so does any exception.
                data?.get("chartId")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
            } catch (_: Exception) {
                0
            }
            if (!isAdded) return@launch
            // Zero or a negative id is treated as having no chart, and the user is told to create
            // one.
            if (chartId <= 0) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.fortune_select_default_no_chart_desc),
                    Toast.LENGTH_SHORT
                ).show()
                return@launch
            }
            // Resets the chart-detail return state in AppState and the AnalysisActivity prefs
            // before this launch from home; openFlow repeats the same three steps.
            AppState.fromChartDetailToAnalysis = false
            AppState.clearPendingChartDetailReturn()
            AnalysisActivity.clearReturnToChartDetailPrefs(requireContext())
            startActivity(
                Intent(requireContext(), AnalysisActivity::class.java).apply {
                    putExtra("chartId", chartId)
                    putExtra("userId", userId)
                }
            )
        }
    }

    private fun bindHomeFortuneActions(v: View) {
        // The set-default button and the default switch row both go to tab 2 and log the same
        // tracking label.
        v.findViewById<View>(R.id.home_fortune_btn_set_default).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/home/home", "点击按钮", "运势摘要去命盘")
            (activity as? MainActivity)?.switchToTab(2)
        }
        v.findViewById<View>(R.id.home_fortune_btn_paipan).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/home/home", "点击按钮", "运势摘要去排盘Tab")
            (activity as? MainActivity)?.switchToTab(1)
        }
        v.findViewById<View>(R.id.home_fortune_switch_default).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/home/home", "点击按钮", "运势摘要去命盘")
            (activity as? MainActivity)?.switchToTab(2)
        }

        // Shared by the four per-section open buttons and the preview banner's analysis button;
        // tabToken becomes the initialTab extra.
        fun openFlow(tabToken: String) {
            // Taps are ignored until a successful load has set a positive default chart id.
            if (fortuneChartIdCache <= 0) return
            // userId is read again at click time instead of being captured, so the current login
            // state decides.
            val uid = requireActivity().getSharedPreferences("elrevan", Context.MODE_PRIVATE).getInt("userId", 0)
            if (uid == 0) return
            // The tracking label carries the token as a suffix, so the yearly button logs a label
            // ending in _yearly.
            TrackingHelper.trackAction(requireContext(), "/pages/home/home", "点击按钮", "运势完整解读_$tabToken")
            AppState.fromChartDetailToAnalysis = false
            AppState.clearPendingChartDetailReturn()
            AnalysisActivity.clearReturnToChartDetailPrefs(requireContext())
            startActivity(
                Intent(requireContext(), AnalysisActivity::class.java).apply {
                    putExtra("chartId", fortuneChartIdCache)
                    putExtra("userId", uid)
                    putExtra("initialTab", tabToken)
                }
            )
        }
        v.findViewById<View>(R.id.home_fortune_open_yearly).setOnClickListener { openFlow("yearly") }
        v.findViewById<View>(R.id.home_fortune_open_monthly).setOnClickListener { openFlow("monthly") }
        v.findViewById<View>(R.id.home_fortune_open_daily).setOnClickListener { openFlow("daily") }
        v.findViewById<View>(R.id.home_fortune_open_hourly).setOnClickListener { openFlow("hourly") }
        // This button is hidden again after every successful load, so this listener only runs if
        // something else makes it visible.
        v.findViewById<View>(R.id.home_fortune_preview_banner_open_member).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/home/home", "点击按钮", "首页预览条开通会员")
            (activity as? MainActivity)?.switchToMyTab()
        }
        v.findViewById<View>(R.id.home_fortune_preview_banner_go_analysis).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/home/home", "点击按钮", "首页预览条去分析")
            // The banner's analysis button opens the same yearly view as the year card.
            openFlow("yearly")
        }

        // Wires the switch and hint listeners once; later loads call this again, but the guard
        // field makes those calls return early.
        ensureHomeFortuneAutoListeners(v)
    }

    /**
     * Fills the hint fields and the four auto flags from the fortune payload;
     * syncHomeFortuneAutoSwitches then copies the flags onto the switches.
     */
    private fun parseHomeFortuneAuto(d: JsonObject) {
        // When the hint object is absent, all four hints become empty, and that blocks turning any
        // switch on.
        val hs = d.getAsJsonObject("homeFortuneAutoConsumeHintBySection")
        // JSON null and missing keys give an empty string; other values are trimmed, so "  text "
        // becomes "text".
        fun h(k: String) = hs?.get(k)?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        homeFortuneHintYearly = h("yearly")
        homeFortuneHintMonthly = h("monthly")
        homeFortuneHintDaily = h("daily")
        homeFortuneHintHourly = h("hourly")
        // The per-section object takes precedence; the single legacy flag is read only when it is
        // absent.
        val b = d.getAsJsonObject("homeFortuneAutoConsumeBySection")
        if (b != null) {
            // A missing key, a JSON null or false all give false.
            fun gb(k: String) = b.get(k)?.takeIf { !it.isJsonNull }?.asBoolean == true
            homeFortuneAutoYearly = gb("yearly")
            homeFortuneAutoMonthly = gb("monthly")
            homeFortuneAutoDaily = gb("daily")
            homeFortuneAutoHourly = gb("hourly")
        } else {
            // The single legacy flag applies to all four sections at once.
            val legacy = d.get("homeFortuneAutoConsumeEnabled")?.takeIf { !it.isJsonNull }?.asBoolean == true
            homeFortuneAutoYearly = legacy
            homeFortuneAutoMonthly = legacy
            homeFortuneAutoDaily = legacy
            homeFortuneAutoHourly = legacy
        }
    }

    /**
     * Unknown section names return an empty string, which the callers treat the same as a missing
     * hint.
     */
    private fun hintForHomeFortuneAutoSection(section: String): String =
        when (section) {
            "yearly" -> homeFortuneHintYearly
            "monthly" -> homeFortuneHintMonthly
            "daily" -> homeFortuneHintDaily
            "hourly" -> homeFortuneHintHourly
            else -> ""
        }

    /**
     * Writes the stored flags to both the guide card and the data card, so the two switches for
     * each section always agree after a sync.
     */
    private fun syncHomeFortuneAutoSwitches(v: View) {
        // Listeners fire synchronously on isChecked, so the flag must be set first; finally clears
        // it even if a lookup throws.
        suppressHomeFortuneAutoSwitch = true
        try {
            v.findViewById<Switch>(R.id.home_fortune_guide_auto_year_switch).isChecked = homeFortuneAutoYearly
            v.findViewById<Switch>(R.id.home_fortune_guide_auto_month_switch).isChecked = homeFortuneAutoMonthly
            v.findViewById<Switch>(R.id.home_fortune_guide_auto_day_switch).isChecked = homeFortuneAutoDaily
            v.findViewById<Switch>(R.id.home_fortune_guide_auto_hour_switch).isChecked = homeFortuneAutoHourly
            v.findViewById<Switch>(R.id.home_fortune_data_auto_year_switch).isChecked = homeFortuneAutoYearly
            v.findViewById<Switch>(R.id.home_fortune_data_auto_month_switch).isChecked = homeFortuneAutoMonthly
            v.findViewById<Switch>(R.id.home_fortune_data_auto_day_switch).isChecked = homeFortuneAutoDaily
            v.findViewById<Switch>(R.id.home_fortune_data_auto_hour_switch).isChecked = homeFortuneAutoHourly
        } finally {
            suppressHomeFortuneAutoSwitch = false
        }
    }

    /**
     * Sends all four flags, not only the one that changed, so the server receives the complete
     * local state.
     */
    private fun postHomeFortuneAutoConsume(v: View) {
        val userId = requireActivity().getSharedPreferences("elrevan", Context.MODE_PRIVATE).getInt("userId", 0)
        // When logged out nothing is posted, and the changed local flag stays until the next load
        // replaces it.
        if (userId == 0) return
        val body =
            JsonObject().apply {
                addProperty("userId", userId)
                addProperty("yearly", homeFortuneAutoYearly)
                addProperty("monthly", homeFortuneAutoMonthly)
                addProperty("daily", homeFortuneAutoDaily)
                addProperty("hourly", homeFortuneAutoHourly)
                // The lang property is included only when AppLang returns a code.
                AppLang.apiLangOrNull(requireContext())?.let { addProperty("lang", it) }
            }
        scope.launch {
            try {
                val res =
                    withContext(Dispatchers.IO) {
                        setHomeFortuneAutoConsume(body)
                    }
                if (!isAdded) return@launch
                // A failure is either an HTTP error or an envelope whose success is not true; both
                // show a toast, and the reload below then resets the switches to server state.
                if (!res.isSuccessful || (res.body() as? ApiResponse<*>)?.success != true) {
                    Toast.makeText(requireContext(), getString(R.string.fortune_auto_set_failed), Toast.LENGTH_SHORT).show()
                }
                // Reloads on success and on failure alike, so the switches end up matching what
                // the server actually stored.
                loadHomeFortuneSection(v, userId)
            } catch (_: Exception) {
                // The exception path also reloads, but only while the fragment is still added.
                if (isAdded) {
                    Toast.makeText(requireContext(), getString(R.string.fortune_auto_set_failed), Toast.LENGTH_SHORT).show()
                    loadHomeFortuneSection(v, userId)
                }
            }
        }
    }

    /**
     * Each section has one switch on each card; both share the same flag, so toggling either
     * affects the other through the sync.
     */
    private fun wireHomeFortuneAutoSwitch(v: View, switchId: Int, section: String) {
        val sw = v.findViewById<Switch>(switchId)
        sw.setOnCheckedChangeListener { _, checked ->
            if (suppressHomeFortuneAutoSwitch) return@setOnCheckedChangeListener
            // Turning on is not committed right away: the sync resets the tapped switch to the
            // stored flag, still false, until the user confirms.
            if (checked) {
                suppressHomeFortuneAutoSwitch = true
                syncHomeFortuneAutoSwitches(v)
                suppressHomeFortuneAutoSwitch = false
                val msg = hintForHomeFortuneAutoSection(section)
                // Without a hint the request to turn on is refused, and the switch stays off
                // because of the sync above.
                if (msg.isEmpty()) {
                    Toast.makeText(requireContext(), getString(R.string.fortune_auto_hint_empty), Toast.LENGTH_SHORT).show()
                    return@setOnCheckedChangeListener
                }
                // Confirming sets the flag, re-syncs both cards to show it, and posts; cancelling
                // leaves the flag and the switches off.
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.fortune_auto_confirm_title))
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.fortune_auto_confirm_ok)) { _, _ ->
                        when (section) {
                            "yearly" -> homeFortuneAutoYearly = true
                            "monthly" -> homeFortuneAutoMonthly = true
                            "daily" -> homeFortuneAutoDaily = true
                            "hourly" -> homeFortuneAutoHourly = true
                        }
                        syncHomeFortuneAutoSwitches(v)
                        postHomeFortuneAutoConsume(v)
                    }
                    .setNegativeButton(getString(R.string.fortune_auto_confirm_cancel), null)
                    .show()
            } else {
                // Turning off takes effect at once, with no confirmation, and is posted right
                // away.
                when (section) {
                    "yearly" -> homeFortuneAutoYearly = false
                    "monthly" -> homeFortuneAutoMonthly = false
                    "daily" -> homeFortuneAutoDaily = false
                    "hourly" -> homeFortuneAutoHourly = false
                }
                postHomeFortuneAutoConsume(v)
            }
        }
    }

    /**
     * Tapping the hint text shows the same section message as an information dialog, or the
     * empty-hint toast when there is none.
     */
    private fun wireHomeFortuneAutoHintTap(v: View, viewId: Int, section: String) {
        v.findViewById<TextView>(viewId).setOnClickListener {
            val msg = hintForHomeFortuneAutoSection(section)
            if (msg.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.fortune_auto_hint_empty), Toast.LENGTH_SHORT).show()
            } else {
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.fortune_auto_hint_title))
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.fortune_auto_hint_ok), null)
                    .show()
            }
        }
    }

    /**
     * Hidden rows stay in the hierarchy with visibility GONE, so all sixteen views are still found
     * and wired.
     */
    private fun ensureHomeFortuneAutoListeners(v: View) {
        if (homeFortuneAutoListenersWired) return
        homeFortuneAutoListenersWired = true
        wireHomeFortuneAutoSwitch(v, R.id.home_fortune_guide_auto_year_switch, "yearly")
        wireHomeFortuneAutoSwitch(v, R.id.home_fortune_guide_auto_month_switch, "monthly")
        wireHomeFortuneAutoSwitch(v, R.id.home_fortune_guide_auto_day_switch, "daily")
        wireHomeFortuneAutoSwitch(v, R.id.home_fortune_guide_auto_hour_switch, "hourly")
        wireHomeFortuneAutoSwitch(v, R.id.home_fortune_data_auto_year_switch, "yearly")
        wireHomeFortuneAutoSwitch(v, R.id.home_fortune_data_auto_month_switch, "monthly")
        wireHomeFortuneAutoSwitch(v, R.id.home_fortune_data_auto_day_switch, "daily")
        wireHomeFortuneAutoSwitch(v, R.id.home_fortune_data_auto_hour_switch, "hourly")
        wireHomeFortuneAutoHintTap(v, R.id.home_fortune_guide_auto_year_hint, "yearly")
        wireHomeFortuneAutoHintTap(v, R.id.home_fortune_guide_auto_month_hint, "monthly")
        wireHomeFortuneAutoHintTap(v, R.id.home_fortune_guide_auto_day_hint, "daily")
        wireHomeFortuneAutoHintTap(v, R.id.home_fortune_guide_auto_hour_hint, "hourly")
        wireHomeFortuneAutoHintTap(v, R.id.home_fortune_data_auto_year_hint, "yearly")
        wireHomeFortuneAutoHintTap(v, R.id.home_fortune_data_auto_month_hint, "monthly")
        wireHomeFortuneAutoHintTap(v, R.id.home_fortune_data_auto_day_hint, "daily")
        wireHomeFortuneAutoHintTap(v, R.id.home_fortune_data_auto_hour_hint, "hourly")
    }

    /**
     * Returns epoch millis for the trial end, or null for blank or unparseable input; a value
     * ending in Z is read as UTC, with or without milliseconds.
     */
    private fun millisFromWelcomeTrialEndsAt(raw: String): Long? {
        val s = raw.trim()
        if (s.isEmpty()) return null
        val utc = TimeZone.getTimeZone("UTC")
        // The trailing Z is removed and the time zone is set to UTC explicitly, because the
        // patterns have no zone field.
        if (s.endsWith("Z", ignoreCase = true)) {
            val core = s.dropLast(1)
            for (pattern in arrayOf("yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss")) {
                try {
                    // Locale.US keeps digit and field parsing independent of the device language.
                    val f = SimpleDateFormat(pattern, Locale.US).apply { timeZone = utc }
                    // A pattern that fails throws and is skipped, so the next pattern is tried.
                    val d = f.parse(core)
                    if (d != null) return d.time
                } catch (_: Exception) {
                }
            }
        }
        // Anything not handled above is parsed as a space-separated date and time in the device's
        // default zone.
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
                timeZone = TimeZone.getDefault()
            }.parse(s)?.time
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Clears hour, minute, second and millisecond in the default-zone Calendar, which gives local
     * midnight of that day.
     */
    private fun startOfLocalDay(millis: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    /**
     * Uses the first configured UI locale, a medium date with a short time, in the device zone.
     */
    private fun formatWelcomeTrialDeadlineDisplay(endMs: Long): String {
        val loc = resources.configuration.locales[0]
        val df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, loc)
        df.timeZone = TimeZone.getDefault()
        return df.format(Date(endMs))
    }

    private fun welcomeTrialBannerText(d: JsonObject, templateFromPrice: String): String {
        // The banner text is empty unless isWelcomeTrial is explicitly true and the end time
        // parses.
        if (d.get("isWelcomeTrial")?.takeIf { !it.isJsonNull }?.asBoolean != true) return ""
        val endsLabel = d.get("welcomeTrialEndsAt")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        val endMs = millisFromWelcomeTrialEndsAt(endsLabel) ?: return ""
        // A missing, null, zero or negative day count falls back to 3.
        val totalDays = d.get("welcomeTrialDays")?.takeIf { !it.isJsonNull }?.asInt?.takeIf { it > 0 } ?: 3
        val endDateTimeAbsolute = formatWelcomeTrialDeadlineDisplay(endMs)
        val todayStart = startOfLocalDay(System.currentTimeMillis())
        val endDayStart = startOfLocalDay(endMs)
        // Counts whole days between local midnights; an end later tomorrow gives 1 even if fewer
        // than 24 hours remain, and a past end gives a negative count clamped to 0.
        val remainingDays = ((endDayStart - todayStart) / 86400000L).toInt().coerceAtLeast(0)
        val remainingPhrase =
            if (remainingDays <= 0) {
                getString(R.string.home_welcome_trial_ends_today)
            } else {
                getString(R.string.home_welcome_trial_days_left, remainingDays)
            }
        // A template from the price data wins; its {totalDays}, {endDateTime} and
        // {remainingPhrase} tokens are replaced, and any other tokens are left as they are.
        val t = templateFromPrice.trim()
        return if (t.isNotEmpty()) {
            t.replace("{totalDays}", totalDays.toString())
                .replace("{endDateTime}", endDateTimeAbsolute)
                .replace("{remainingPhrase}", remainingPhrase)
        } else {
            // The resource fallback takes the same three values as positional format arguments.
            getString(R.string.home_welcome_trial_banner, totalDays, endDateTimeAbsolute, remainingPhrase)
        }
    }

    /** 从价格接口数据中取试用条文案模板。 */
    private fun welcomeTrialTemplateFromPriceData(data: Any?): String = when (data) {
        is JsonObject -> data.get("welcomeTrialBannerTemplate")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        is Map<*, *> -> (data["welcomeTrialBannerTemplate"] as? String)?.trim().orEmpty()
        else -> ""
    }

    /** 文案优先取 welcomeTrialBannerTemplate；无模板时回退到字符串资源。 */
    private fun bindWelcomeTrialBanner(v: View, d: JsonObject?, templateFromPrice: String) {
        // A null payload always hides the banner, and the load path uses this to reset it.
        val tv = v.findViewById<TextView>(R.id.home_welcome_trial_banner)
        if (d == null) {
            tv.visibility = View.GONE
            return
        }
        val text = welcomeTrialBannerText(d, templateFromPrice)
        if (text.isEmpty()) {
            tv.visibility = View.GONE
        } else {
            tv.text = text
            tv.visibility = View.VISIBLE
        }
    }

    /**
     * Joins the primitive items of an array with 、 and drops objects and arrays, so ["a", 1, {}]
     * becomes "a、1"; anything that is not an array gives an empty string.
     */
    private fun jsonStringList(el: JsonElement?): String {
        if (el == null || !el.isJsonArray) return ""
        val arr = el.asJsonArray
        return arr.mapNotNull { e -> e.takeIf { it.isJsonPrimitive }?.asString }.joinToString("、")
    }

    /**
     * 含 `palaceName` 且 [showPalacePrefix] 为 true 时，在 summary 前加宫位前缀；随后附宜/忌列表。
     * 年度等卡片可传 [showPalacePrefix]=false，避免与标题重复。
     */
    private fun flowSummaryBlock(obj: JsonObject?, showPalacePrefix: Boolean = true): String {
        // A null section object yields an empty block, and the formatter then turns that into an
        // empty body.
        if (obj == null) return ""
        val palaceName = obj.get("palaceName")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        val summary = obj.get("summary")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        val yi = jsonStringList(obj.get("yi"))
        val ji = jsonStringList(obj.get("ji"))
        val sb = StringBuilder()
        // The palace name goes into a bracketed format string placed before the summary with no
        // separator.
        if (showPalacePrefix && palaceName.isNotEmpty()) {
            sb.append(getString(R.string.fortune_flow_palace_bracket_fmt, palaceName))
        }
        sb.append(summary)
        // The yi and ji lists each start a new line after the summary, and an empty list adds
        // nothing.
        if (yi.isNotEmpty()) {
            sb.append("\n").append(getString(R.string.fortune_yi_prefix)).append(yi)
        }
        if (ji.isNotEmpty()) {
            sb.append("\n").append(getString(R.string.fortune_ji_prefix)).append(ji)
        }
        return sb.toString()
    }

    /** 独占一行的「吉凶要点」标题 */
    private fun isStandaloneJiXiongYaoDianTitle(line: String): Boolean {
        // Matches the heading alone on a line, optionally followed by colons or spaces, or wrapped
        // in 【】 brackets with inner spaces allowed.
        val t = line.trim()
        if (t.isEmpty()) return false
        if (Regex("^吉凶要点[：:\\s]*$").matches(t)) return true
        if (Regex("^【\\s*吉凶要点\\s*】\$").matches(t)) return true
        return false
    }

    /** 去掉行首「吉凶要点：」前缀，保留原有缩进 */
    private fun stripJiXiongYaoDianLinePrefix(line: String): String {
        val t = line.trim()
        // The prefix needs a colon (full-width, small form or ASCII) and some text after it;
        // without a match the line is returned untouched.
        val m = Regex("^吉凶要点[：\uFE55:]\\s*(.+)$").find(t) ?: return line
        val rest = m.groupValues[1].trim()
        // A prefix with no text after it keeps the original line, and the standalone-heading
        // filter removes it later.
        if (rest.isEmpty()) return line
        // The indent is taken from the untrimmed line and may be made of ideographic spaces,
        // spaces or tabs, so the indented paragraph layout survives.
        val indent = Regex("^[\u3000 \\t]*").find(line)?.value.orEmpty()
        return indent + rest
    }

    /**
     * 破折号换为逗号；去掉空行、行首「吉凶要点：」前缀与独占一行的「吉凶要点」标题。
     */
    private fun normalizeFortuneFlowParagraphs(raw: String): String {
        // Removing carriage returns first lets the later split on '\n' see clean lines.
        var s = raw.replace("\r\n", "\n")
        // " -- " consumes its surrounding whitespace too, so "a -- b" becomes "a，b"; a run of two
        // or more long dashes also becomes one full-width comma.
        s = s.replace(Regex("\\s--\\s"), "，")
        s = s.replace(Regex("——+"), "，")
        val lines =
            s.split('\n').map { it.trimEnd() }.map { stripJiXiongYaoDianLinePrefix(it) }.filter { it.isNotBlank() }
        // Standalone headings are removed wherever they occur, not only at the top.
        val dropped = lines.filter { !isStandaloneJiXiongYaoDianTitle(it) }
        return dropped.joinToString("\n").trim()
    }

    /**
     * 判断是否为年度标题、公历日期、公历起止、公历时刻、时辰或时段等元数据行。
     */
    private fun isFortuneFlowMetaHeaderLine(line: String): Boolean {
        // Decides which lines splitFlowPrefaceAndBody moves into the unstyled preface.
        val t = line.trim()
        if (t.isEmpty()) return false
        // Yearly headers are checked before the 120-character limit, so a header up to 180
        // characters still counts.
        if (isFortuneYearlyHomeHeaderLine(t)) return true
        if (t.length > 120) return false
        // A yyyy-m-d date counts as metadata when the line also names a lunar or weekday marker or
        // a middle dot, or when the line starts with the date.
        if (Regex("\\d{4}-\\d{1,2}-\\d{1,2}").containsMatchIn(t) &&
            (Regex("农历|阴历|星期|周|·").containsMatchIn(t) || Regex("^\\d{4}-\\d{1,2}-\\d{1,2}").containsMatchIn(t))
        ) {
            return true
        }
        if (Regex("^公历[起止]").containsMatchIn(t)) return true
        if (t.startsWith("公历起") || t.startsWith("公历止")) return true
        if (Regex("^公历时刻[：:].+").containsMatchIn(t) && t.length < 100) return true
        // A single earthly-branch character followed by 时 or 時, such as 子时, counts as a metadata
        // line.
        if (Regex("^(子|丑|寅|卯|辰|巳|午|未|申|酉|戌|亥)(时|時)$").matches(t) && t.length <= 3) return true
        // A clock range at the start of the line, such as "23:00—01", under 80 characters, counts
        // as metadata.
        if (Regex("^\\d{1,2}\\s*[:：]\\s*\\d{2}\\s*[—\\-~～至到]\\s*\\d{1,2}").containsMatchIn(t) && t.length < 80) {
            return true
        }
        return false
    }

    /** 首页年度标题行，如「YYYY年 · 虚岁 N」 */
    private fun isFortuneYearlyHomeHeaderLine(t: String): Boolean {
        // Accepts the simplified, traditional and English nominal-age headings, a year with a
        // bracketed note, "N年", or a bare four-digit number.
        if (t.length > 180) return false
        if (Regex("^\\d{4}\\s*年\\s*·\\s*虚岁\\s*\\d+$").matches(t)) return true
        // 繁体「虛歲」
        if (Regex("^\\d{4}\\s*年\\s*·\\s*虛歲\\s*\\d+$").matches(t)) return true
        if (Regex("^\\d{4}\\s*[·•]\\s*nominal\\s+age\\s+\\d+$", RegexOption.IGNORE_CASE).matches(t)) return true
        if (Regex("^\\d{4}\\s+[—\\-–]\\s*nominal\\s+age\\s+\\d+$", RegexOption.IGNORE_CASE).matches(t)) return true
        if (Regex("^\\d+\\s*·\\s*nominal age\\s*\\d+$", RegexOption.IGNORE_CASE).matches(t)) return true
        if (Regex("^\\d{4}\\s*年[（(].+[）)]$").matches(t)) return true
        if (Regex("^\\d{4}\\s*年$").matches(t)) return true
        if (Regex("^\\d{4}$").matches(t)) return true
        return false
    }

    /**
     * 年份/虚岁标题与后续维度标题（如「事业：」「Career:」）粘在同一行时，在两者之间补上换行。
     */
    private fun insertNewlineIfYearFlowHeadingGlued(s0: String): String {
        // Splits a year heading from a dimension label when they arrive on one line, so the label
        // can start its own styled and indented paragraph.
        var s = s0.replace("\r\n", "\n")
        val englishPairs =
            listOf(
                Regex("""(\d{4}\s*[·•]\s*nominal\s+age\s+\d+)(Career:)""", RegexOption.IGNORE_CASE),
                Regex("""(nominal\s+age\s+\d+)(Career:)""", RegexOption.IGNORE_CASE),
            )
        for (re in englishPairs) {
            // "nominal age 30Career:" becomes "nominal age 30\nCareer:"; the broader second
            // pattern then finds nothing more to split.
            s = re.replace(s) { m -> "${m.groupValues[1]}\n${m.groupValues[2]}" }
        }
        val chinesePairs =
            listOf(
                Regex(
                    """(虚岁\s*\d+|虛歲\s*\d+)(事业|事業|财运|感情|婚姻|财帛|財帛|健康|其他)([：:])""",
                ),
                Regex(
                    """(\d{4}\s*年\s*·\s*虚岁\s*\d+|\d{4}\s*年\s*·\s*虛歲\s*\d+)(事业|事業|财运|感情|婚姻|财帛|財帛|健康|其他)([：:])""",
                ),
            )
        for (re in chinesePairs) {
            // "虚岁 30事业：" becomes "虚岁 30\n事业：", keeping the same colon character.
            s = re.replace(s) { m -> "${m.groupValues[1]}\n${m.groupValues[2]}${m.groupValues[3]}" }
        }
        return s
    }

    /** 仅去掉首部「公历/起止/时辰…」元数据行；余下原文用于维度标题与缩进。 */
    private fun splitFlowPrefaceAndBody(plain: String): Pair<String, String> {
        val lines = plain.split("\n")
        var idx = 0
        // Only metadata lines at the start are counted; the first ordinary line ends the preface,
        // and later metadata-like lines stay in the body.
        while (idx < lines.size && isFortuneFlowMetaHeaderLine(lines[idx])) idx++
        val preface = lines.subList(0, idx).joinToString("\n")
        // The body is trimmed but the preface is not, and callers rejoin them with one newline.
        val body = lines.subList(idx, lines.size).joinToString("\n").trim()
        return Pair(preface, body)
    }

    /**
     * 维度段落的首行缩进。
     */
    private class FortuneParagraphFirstLineIndentSpan(private val firstPx: Int) : LeadingMarginSpan {
        override fun getLeadingMargin(first: Boolean) = if (first) firstPx else 0

        override fun drawLeadingMargin(
            c: Canvas,
            p: Paint,
            x: Int,
            dir: Int,
            top: Int,
            baseline: Int,
            bottom: Int,
            text: CharSequence,
            start: Int,
            end: Int,
            first: Boolean,
            layout: Layout,
        ) {
        }
    }

    /**
     * Width of two ideographic spaces at 14sp, rounded up; it depends on screen density and the sp
     * scale, not on the target TextView's actual text size.
     */
    private fun fortuneFlowParagraphFirstLineIndentPx(ctx: Context): Int {
        val paint = TextPaint()
        paint.textSize =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                14f,
                ctx.resources.displayMetrics,
            )
        // ceil keeps the indent from rounding down below the measured width of the two spaces.
        return ceil(paint.measureText("\u3000\u3000")).toInt()
    }

    /**
     * Offset 0 plus the start of every line that begins with a dimension label; the sorted set
     * removes a duplicate 0 when the text itself starts with a label.
     */
    private fun fortuneFlowParagraphStartIndices(text: String): List<Int> {
        if (text.isEmpty()) return emptyList()
        val indices = sortedSetOf(0)
        val reZh =
            Regex(
                """(?m)^[ \u3000\t]*(事业|财运|感情|婚姻|财帛|健康|其他)[：:]""",
            )
        // Unlike the title styling, this English pattern matches case-sensitively.
        val reEn = Regex("""(?m)^[ \u3000\t]*(Career|Marriage|Wealth|Health|Other):""")
        for (m in reZh.findAll(text)) indices.add(m.range.first)
        for (m in reEn.findAll(text)) indices.add(m.range.first)
        return indices.toList()
    }

    /**
     * 为各维度段落加首行缩进。
     */
    private fun applyFortuneFlowParagraphFirstLineIndents(builder: SpannableStringBuilder, indentPx: Int) {
        val full = builder.toString()
        if (full.isEmpty()) return
        // Each start runs to the next start or to the end of the text: starts [0, 10, 25] in 40
        // characters give spans [0,10), [10,25) and [25,40).
        val starts = fortuneFlowParagraphStartIndices(full)
        for (i in starts.indices) {
            val s = starts[i]
            val e = if (i + 1 < starts.size) starts[i + 1] else full.length
            if (s < e) {
                builder.setSpan(FortuneParagraphFirstLineIndentSpan(indentPx), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private fun formatFortuneMonthDayHourBody(ctx: Context, raw: String): CharSequence {
        // Pipeline: normalise the text, move leading metadata lines into the preface, then style
        // labels and indent dimension paragraphs in the body only.
        val normalized = normalizeFortuneFlowParagraphs(raw.replace("\r\n", "\n"))
        // Input that normalises to nothing becomes an empty body, which the hour path uses to
        // decide on its generating hint.
        if (normalized.isEmpty()) return ""
        val (meta, body) = splitFlowPrefaceAndBody(normalized)
        // With only metadata present, labels are styled but no indents are added.
        if (body.isEmpty()) {
            if (meta.isNotEmpty()) {
                val builder = SpannableStringBuilder(meta)
                applyFortuneDimensionTitleSpansTo(builder)
                return builder
            }
        }
        // 无元数据前缀时整段加维度样式与缩进；否则前缀原样保留，仅正文加缩进
        if (meta.isEmpty()) {
            // Without a preface the whole text is styled and indented as body.
            val builder = SpannableStringBuilder(normalized)
            applyFortuneDimensionTitleSpansTo(builder)
            applyFortuneFlowParagraphFirstLineIndents(builder, fortuneFlowParagraphFirstLineIndentPx(ctx))
            return builder
        }
        val builder = SpannableStringBuilder(body)
        applyFortuneDimensionTitleSpansTo(builder)
        applyFortuneFlowParagraphFirstLineIndents(builder, fortuneFlowParagraphFirstLineIndentPx(ctx))
        // The preface is prepended as plain text on its own line, so the indent offsets computed
        // on the body are unaffected.
        return SpannableStringBuilder().append(meta).append("\n").append(builder)
    }

    /** 段首「事业：」等维度标题加粗并着色 */
    private fun applyFortuneDimensionTitleSpansTo(s: SpannableStringBuilder) {
        // Setting spans never changes the text, so match offsets taken from this snapshot stay
        // valid throughout both loops.
        val full = s.toString()
        if (full.isEmpty()) return
        val brown = Color.parseColor("#8B4513")
        val reZh =
            Regex(
                """(?m)(^[ \u3000\t]*)(事业|财运|感情|婚姻|财帛|健康|其他)([：:])""",
            )
        val reEn =
            Regex(
                """(?m)(^[ \u3000\t]*)(Career|Marriage|Wealth|Health|Other)(:)""",
                RegexOption.IGNORE_CASE,
            )
        for (m in reZh.findAll(full).toList().asReversed()) {
            val indent = m.groupValues[1]
            val label = m.groupValues[2]
            val colon = m.groupValues[3]
            val labelStart = m.range.first + indent.length
            val labelEnd = labelStart + label.length + colon.length
            // Ranges outside the builder are skipped instead of letting setSpan throw.
            if (labelStart < 0 || labelStart > s.length || labelStart > labelEnd || labelEnd > s.length) continue
            s.setSpan(StyleSpan(Typeface.BOLD), labelStart, labelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            s.setSpan(ForegroundColorSpan(brown), labelStart, labelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The English labels are matched case-insensitively here, so "career:" is styled too.
        for (m in reEn.findAll(full).toList().asReversed()) {
            val indent = m.groupValues[1]
            val label = m.groupValues[2]
            val colon = m.groupValues[3]
            val labelStart = m.range.first + indent.length
            val labelEnd = labelStart + label.length + colon.length
            if (labelStart < 0 || labelStart > s.length || labelStart > labelEnd || labelEnd > s.length) continue
            s.setSpan(StyleSpan(Typeface.BOLD), labelStart, labelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            s.setSpan(ForegroundColorSpan(brown), labelStart, labelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Empty input is returned as it is, with no builder created.
     */
    private fun applyFortuneSummaryDimensionStyles(text: CharSequence): CharSequence {
        if (text.isEmpty()) return text
        val s = SpannableStringBuilder(text)
        applyFortuneDimensionTitleSpansTo(s)
        return s
    }

    /** 摘要块加维度标题样式 */
    private fun flowSummaryBlockStyled(obj: JsonObject?, showPalacePrefix: Boolean = true): CharSequence =
        applyFortuneSummaryDimensionStyles(flowSummaryBlock(obj, showPalacePrefix))

    /**
     * Shows loading, fetches price and fortune data together, then shows exactly one of the error
     * text, the guide card or the data card.
     */
    private fun loadHomeFortuneSection(v: View, userId: Int) {
        if (userId == 0) return
        val loading = v.findViewById<View>(R.id.home_fortune_loading)
        val err = v.findViewById<TextView>(R.id.home_fortune_error)
        val guide = v.findViewById<View>(R.id.home_fortune_guide_card)
        val data = v.findViewById<View>(R.id.home_fortune_data_card)
        // Resets to a clean loading state: error, guide and data are hidden and the trial banner
        // is cleared.
        loading.visibility = View.VISIBLE
        err.visibility = View.GONE
        guide.visibility = View.GONE
        data.visibility = View.GONE
        bindWelcomeTrialBanner(v, null, "")

        scope.launch {
            try {
                // The language code is read on Main before switching threads and is passed with
                // both requests.
                val apiLangCode = AppLang.apiLangOrNull(requireContext())
                // 在 IO 线程依次取价格数据与默认命盘运势
                val (priceRes, res) = withContext(Dispatchers.IO) {
                    fetchFortuneSummaryPair(apiLangCode, userId)
                }
                // The price template is read before the isAdded check; it is only used once the
                // fragment is confirmed still added.
                val priceBody = priceRes.body() as? ApiResponse<*>
                val welcomeTrialTemplate = welcomeTrialTemplateFromPriceData(priceBody?.data)
                if (!isAdded) return@launch
                loading.visibility = View.GONE
                // Data is used only when HTTP succeeded and the envelope's success is true;
                // anything else goes to the error path.
                val d = when {
                    res.isSuccessful && (res.body() as? ApiResponse<*>)?.success == true ->
                        (res.body() as? ApiResponse<JsonObject>)?.data
                    else -> null
                }
                // On failure the banner is cleared through its null path, even when a template
                // arrived.
                if (d == null) {
                    err.text = getString(R.string.fortune_load_failed)
                    err.visibility = View.VISIBLE
                    bindWelcomeTrialBanner(v, null, welcomeTrialTemplate)
                    return@launch
                }
                bindWelcomeTrialBanner(v, d, welcomeTrialTemplate)
                // Must run before the switch sync below, which copies these flags onto the views.
                parseHomeFortuneAuto(d)

                // A missing or null hasDefaultChart leads to the guide branch.
                val hasDefault = d.get("hasDefaultChart")?.takeIf { !it.isJsonNull }?.asBoolean == true
                if (hasDefault) {
                    // A missing chartId stores 0, which leaves the open buttons inactive even
                    // though the data card is shown.
                    fortuneChartIdCache = d.get("chartId")?.takeIf { !it.isJsonNull }?.asInt ?: 0
                    val ownerName = d.get("ownerName")?.takeIf { !it.isJsonNull }?.asString
                        ?: getString(R.string.fortune_default_owner_name)
                    val solarDate = d.get("solarDate")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                    val lunarLabel = d.get("lunarLabel")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                    v.findViewById<TextView>(R.id.home_fortune_viewing).text =
                        getString(R.string.fortune_viewing, ownerName)

                    val yearly = d.getAsJsonObject("yearly")
                    val monthly = d.getAsJsonObject("monthly")
                    val daily = d.getAsJsonObject("daily")
                    val hourly = d.getAsJsonObject("hourly")

                    // The palace prefix is turned off because the year card has its own heading.
                    val yearlySummary = flowSummaryBlock(yearly, false).trim()
                    // With both year and age the nominal-age line is used; with a year alone the
                    // solar-year part is used, plus a note when source is "doujun_fallback"; with
                    // no year there is no heading.
                    val yearHeading =
                        buildString {
                            if (yearly != null) {
                                val solarYear = yearly.get("solarYear")?.takeIf { !it.isJsonNull }?.asInt
                                val nominalAge = yearly.get("nominalAge")?.takeIf { !it.isJsonNull }?.asInt
                                val yearlySource = yearly.get("source")?.takeIf { !it.isJsonNull }?.asString
                                when {
                                    solarYear != null && nominalAge != null -> {
                                        append(
                                            getString(
                                                R.string.fortune_home_year_nominal_age_line,
                                                solarYear,
                                                nominalAge,
                                            ).trimEnd(),
                                        )
                                    }
                                    solarYear != null -> {
                                        append(getString(R.string.fortune_home_year_solar_year_part, solarYear).trimEnd())
                                        if (yearlySource == "doujun_fallback") {
                                            append(getString(R.string.fortune_home_year_doujun_note))
                                        }
                                    }
                                }
                            }
                        }.trimEnd()
                    // Heading and summary are each optional and are joined by one newline when
                    // both are present.
                    var yearLead =
                        buildString {
                            if (yearHeading.isNotBlank()) append(yearHeading)
                            if (yearlySummary.isNotBlank()) {
                                if (isNotEmpty()) append('\n')
                                append(yearlySummary.trimStart())
                            }
                        }
                    // A heading that matches isFortuneYearlyHomeHeaderLine ends up in the preface,
                    // so only the summary gets label styling and indents.
                    yearLead = insertNewlineIfYearFlowHeadingGlued(yearLead)
                    v.findViewById<TextView>(R.id.home_fortune_year_body).text =
                        formatFortuneMonthDayHourBody(requireContext(), yearLead)
                    // 流月 solarRangeDisplay 为空时用根级 lunarMonthSolarRangeDisplay 补
                    val monthSolarCore =
                        monthly?.get("solarRangeDisplay")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                    // The root-level range is used only when the monthly object has no
                    // solarRangeDisplay.
                    val monthSolarFromRoot =
                        d.get("lunarMonthSolarRangeDisplay")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                    val monthPrefacePart =
                        listOf(monthSolarCore, monthSolarFromRoot)
                            .firstOrNull { it.isNotEmpty() }
                            .orEmpty()
                    // The range line becomes preface only if it matches a metadata pattern;
                    // otherwise it stays in the styled body.
                    val monthCombined =
                        if (monthPrefacePart.isNotEmpty()) {
                            "$monthPrefacePart\n\n${flowSummaryBlock(monthly, false)}"
                        } else {
                            flowSummaryBlock(monthly, false)
                        }
                    v.findViewById<TextView>(R.id.home_fortune_month_body).text =
                        formatFortuneMonthDayHourBody(requireContext(), monthCombined)
                    // Builds a "solarDate · lunarLabel" line, using whichever of the two is
                    // present, above the daily summary.
                    val dayExtra = buildString {
                        if (solarDate.isNotEmpty() || lunarLabel.isNotEmpty()) {
                            append(solarDate)
                            if (lunarLabel.isNotEmpty()) {
                                if (solarDate.isNotEmpty()) append(" · ")
                                append(lunarLabel)
                            }
                            append("\n\n")
                        }
                        append(flowSummaryBlock(daily, false))
                    }
                    v.findViewById<TextView>(R.id.home_fortune_day_body).text =
                        formatFortuneMonthDayHourBody(requireContext(), dayExtra)
                    // 流时正文前展示完整时段
                    val hourlyBody = buildString {
                        val slotRange =
                            hourly?.get("timeRangeDisplay")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                        val slotRangeFallback =
                            d.get("hourSlotTimeRangeDisplay")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                        val tIdx =
                            hourly?.get("timeIndex")?.takeIf { !it.isJsonNull }?.asInt
                        // Priority: the hourly timeRangeDisplay, then the root
                        // hourSlotTimeRangeDisplay, then the local slot label from timeIndex; with
                        // none of these there is no range line.
                        val rangeLine =
                            listOf(slotRange, slotRangeFallback)
                                .firstOrNull { it.isNotEmpty() }
                                ?: tIdx?.let { hourSlotTimeRangeDisplayFallback(it) }.orEmpty()
                        if (rangeLine.isNotEmpty()) {
                            append(rangeLine).append("\n")
                        }
                        val timeName =
                            hourly?.get("timeName")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                        if (timeName.isNotEmpty()) append(timeName)
                        // The blank separator is always added; normalisation later drops it as an
                        // empty line.
                        append("\n\n")
                        val summaryOnly =
                            hourly?.get("summary")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                        val analysisPending =
                            hourly?.get("analysisPending")?.takeIf { !it.isJsonNull }?.asBoolean == true
                        val summarySrc =
                            hourly?.get("summarySource")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                        // A non-empty summary wins; a pending analysis with source "analysis"
                        // shows the generating hint; otherwise the summary is appended again,
                        // which is empty at that point.
                        when {
                            summaryOnly.isNotEmpty() -> append(summaryOnly)
                            analysisPending && summarySrc == "analysis" ->
                                append(getString(R.string.home_fortune_hourly_generating_hint))
                            else ->
                                append(hourly?.get("summary")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty())
                        }
                    }
                    // True only when the analysis is pending, the source is "analysis" and the
                    // summary is empty.
                    val hourlyAnalysisPending =
                        hourly?.get("analysisPending")?.takeIf { !it.isJsonNull }?.asBoolean == true &&
                            hourly?.get("summarySource")?.takeIf { !it.isJsonNull }?.asString?.trim() == "analysis" &&
                            hourly?.get("summary")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty().isEmpty()
                    // If formatting produced nothing while the analysis is pending, the body falls
                    // back to the generating hint on its own.
                    val hourBodyCs = formatFortuneMonthDayHourBody(requireContext(), hourlyBody).let { cs ->
                        if (cs.isEmpty() && hourlyAnalysisPending) {
                            formatFortuneMonthDayHourBody(
                                requireContext(),
                                getString(R.string.home_fortune_hourly_generating_hint),
                            )
                        } else {
                            cs
                        }
                    }
                    v.findViewById<TextView>(R.id.home_fortune_hour_body).text = hourBodyCs
                    // Per-section preview flags; a missing object makes all four false.
                    val previewBySec = d.getAsJsonObject("homeFortunePreviewBySection")
                    fun previewFlag(key: String) =
                        previewBySec?.get(key)?.takeIf { !it.isJsonNull }?.asBoolean == true

                    val yearlyPreview = previewFlag("yearly")
                    val monthlyPreview = previewFlag("monthly")
                    val dailyPreview = previewFlag("daily")
                    val hourlyPreview = previewFlag("hourly")
                    val abbreviated = d.get("homeFortuneAbbreviated")?.takeIf { !it.isJsonNull }?.asBoolean == true
                    val hasMembership = d.get("hasMembershipForFullHomeFortune")?.takeIf { !it.isJsonNull }?.asBoolean == true
                    // 非会员且有摘要被缩略或处于预览时，显示预览条
                    val showPreviewStrip = !hasMembership && (abbreviated || yearlyPreview || monthlyPreview || dailyPreview || hourlyPreview)
                    v.findViewById<View>(R.id.home_fortune_preview_banner).visibility =
                        if (showPreviewStrip) View.VISIBLE else View.GONE
                    // The member button inside the strip is hidden after every successful load.
                    v.findViewById<View>(R.id.home_fortune_preview_banner_open_member).visibility = View.GONE
                    v.findViewById<View>(R.id.home_fortune_year_preview_badge).visibility =
                        if (yearlyPreview) View.VISIBLE else View.GONE
                    v.findViewById<View>(R.id.home_fortune_month_preview_badge).visibility =
                        if (monthlyPreview) View.VISIBLE else View.GONE
                    v.findViewById<View>(R.id.home_fortune_day_preview_badge).visibility =
                        if (dailyPreview) View.VISIBLE else View.GONE
                    v.findViewById<View>(R.id.home_fortune_hour_preview_badge).visibility =
                        if (hourlyPreview) View.VISIBLE else View.GONE

                    // Listeners are wired before the sync, and the sync runs after
                    // parseHomeFortuneAuto, so the switches show the flags just loaded.
                    ensureHomeFortuneAutoListeners(v)
                    syncHomeFortuneAutoSwitches(v)
                    data.visibility = View.VISIBLE
                } else {
                    // Without a default chart, the guide text depends on whether the user has any
                    // chart at all, and the paipan button appears only when there are none.
                    val hasAny = d.get("hasAnyChart")?.takeIf { !it.isJsonNull }?.asBoolean == true
                    v.findViewById<TextView>(R.id.home_fortune_guide_desc).text =
                        if (hasAny) {
                            getString(R.string.fortune_select_default_desc)
                        } else {
                            getString(R.string.fortune_select_default_no_chart_desc)
                        }
                    v.findViewById<View>(R.id.home_fortune_btn_paipan).visibility =
                        if (hasAny) View.GONE else View.VISIBLE
                    guide.visibility = View.VISIBLE
                    // Clearing the cached id stops openFlow from using a chart id left over from
                    // an earlier load.
                    fortuneChartIdCache = 0
                    ensureHomeFortuneAutoListeners(v)
                    syncHomeFortuneAutoSwitches(v)
                }
            } catch (e: Exception) {
                // Any exception during the load shows the generic error and hides the banner, but
                // only while the fragment is still added.
                if (isAdded) {
                    loading.visibility = View.GONE
                    err.text = getString(R.string.fortune_load_failed)
                    err.visibility = View.VISIBLE
                    bindWelcomeTrialBanner(v, null, "")
                }
            }
        }
    }

    /**
     * Compile-time switches read in onViewCreated and onResume; with the section flag off,
     * onResume never loads fortune data.
     */
    companion object {
        /**
         * 是否在首页展示运势摘要区块；关闭时卡片与试用条均隐藏。
         */
        private const val HOME_FORTUNE_SECTION_ENABLED: Boolean = false

        /**
         * 关闭时：仅展示流年，不展示月/日/时摘要与对应开关、跳转按钮。
         */
        private const val HOME_FORTUNE_MDH_ENABLED: Boolean = false
    }
}
