/*
 * Shows one saved chart. The chart and user ids come from the launching intent, and a missing user
 * id is taken from stored preferences. The chart detail is fetched on the IO dispatcher, then the
 * chart view and the birth-info rows are filled on the main thread. A separate request fills an
 * optional announcement banner. The analysis button stores return details in AppState and in prefs
 * before it starts AnalysisActivity. Both requests run in one scope that is cancelled in
 * onDestroy. onNewIntent updates the ids and the title but does not fetch again.
 */
package com.elrevan.ui.chart

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.TrackingHelper
import com.elrevan.data.AppState
import com.elrevan.data.BirthPlaceEnglishUi
import com.elrevan.data.ChartFormatter
import com.elrevan.data.IztroZhMetadataEn
import com.elrevan.data.LunarDisplay
import com.elrevan.ui.util.SecureWindowHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChartDetailActivity : AppCompatActivity() {
    /**
     * Launched blocks run on Main, and only the withContext(IO) calls leave it. Cancelling this
     * scope in onDestroy stops both the detail request and the announcement request.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Zero means "not supplied". Both fields are sent to getChartDetail and passed on to
     * AnalysisActivity.
     */
    private var chartId = 0
    private var userId = 0

    /** 读取 int extra，兼容以 Long/Short/其他数字或字符串形式存放的值 */
    private fun readIntentIntExtra(key: String, default: Int): Int {
        // With no extras bundle at all, the caller's default comes back unchanged, which is what
        // lets onNewIntent keep the current ids.
        val b = intent.extras ?: return default
        // Int and Short are tested before the general Number case, so only other numeric types are
        // truncated there (3.9 becomes 3). A Long of 5000000000 is clamped to Int.MAX_VALUE, " 42
        // " parses to 42, and "abc" yields the default.
        return when (val o = b.get(key)) {
            // A missing key, or one mapped to null, falls through to getIntExtra, which returns
            // the default.
            null -> intent.getIntExtra(key, default)
            is Int -> o
            is Long -> (o.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong())).toInt()
            is Short -> o.toInt()
            is Number -> o.toInt()
            is String -> o.trim().toIntOrNull() ?: default
            else -> intent.getIntExtra(key, default)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart_detail)
        // Matches the trackPageLeave call in onPause and uses the same path and title.
        TrackingHelper.trackPageEnter(this, "/pages/chart/chart", "命盘")
        // The back button is looked up inside the toolbar view. The safe calls mean a layout
        // without either view just gets no handler.
        findViewById<View>(R.id.toolbar_back)?.findViewById<View>(R.id.toolbar_back_btn)?.setOnClickListener { finish() }

        chartId = readIntentIntExtra("chartId", 0)
        userId = readIntentIntExtra("userId", 0)
        // A userId of 0 counts as absent and is taken from the "elrevan" preferences. It stays 0 if
        // none is stored there.
        if (userId == 0) {
            userId = getSharedPreferences("elrevan", MODE_PRIVATE).getInt("userId", 0)
        }

        val profileName = intent.getStringExtra("profileName") ?: ""
        val solarDate = intent.getStringExtra("solarDate") ?: ""
        val lunarDate = intent.getStringExtra("lunarDate") ?: ""
        val time = intent.getStringExtra("time") ?: ""

        findViewById<TextView>(R.id.detail_title).apply {
            text = profileName.ifEmpty { getString(R.string.chart_id_prefix, chartId) }
            applyEnglishWordFriendlyTypography(this)
        }
        val btnAnalysis = findViewById<Button>(R.id.btn_analysis)

        btnAnalysis.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/chart/chart", "点击按钮", "进入分析")
            AppState.fromChartDetailToAnalysis = true
            // The extras are read again at click time instead of reusing the values read in
            // onCreate. That way an intent swapped in by onNewIntent via setIntent is the one
            // forwarded.
            val mid = intent.getStringExtra("profileName") ?: ""
            val ms = intent.getStringExtra("solarDate") ?: ""
            val ml = intent.getStringExtra("lunarDate") ?: ""
            val mt = intent.getStringExtra("time") ?: ""
            // The same six values are kept both in memory and, through AnalysisActivity's helper,
            // in prefs before the activity starts.
            AppState.setPendingChartDetailReturn(chartId, userId, mid, ms, ml, mt)
            AnalysisActivity.writeReturnToChartDetailPrefs(this, chartId, userId, mid, ms, ml, mt)
            startActivity(Intent(this, AnalysisActivity::class.java).apply {
                putExtra("launchedFromChartDetail", true)
                putExtra("chartId", chartId)
                putExtra("userId", userId)
                putExtra("profileName", mid)
                putExtra("solarDate", ms)
                putExtra("lunarDate", ml)
                putExtra("time", mt)
            })
        }

        // This runs in its own coroutine, so a failed or slow announcement does not affect the
        // chart load.
        loadAnnouncementText()

        val chartView = findViewById<ElrevanChartView>(R.id.elrevan_chart)
        scope.launch {
            try {
                val apiLang = AppLang.apiLangOrNull(this@ChartDetailActivity)
                // Only the network call runs on IO. The response is handled back on Main.
                val detailRes = withContext(Dispatchers.IO) {
                    ApiClient.api.getChartDetail(chartId, userId, apiLang)
                }
                // A non-2xx response or a body whose success is not true ends the coroutine
                // without any message.
                if (detailRes.isSuccessful && detailRes.body()?.success == true) {
                    val raw = detailRes.body()?.data
                    // Gson can deliver data either as a JsonObject or as a Map. A Map is turned
                    // back into a JsonObject so the code below reads a single type. Any other type
                    // leaves dataObj null, and nothing is shown.
                    val dataObj = when (raw) {
                        is JsonObject -> raw
                        is Map<*, *> -> Gson().toJsonTree(raw).asJsonObject
                        else -> null
                    }
                    if (dataObj != null) {
                        // If the chart payload is missing or unparseable, a toast is shown and the
                        // coroutine stops before any view changes.
                        val chartData = chartDataObjFromPayload(dataObj) ?: run {
                            // The coroutine already runs on the main thread, so runOnUiThread runs
                            // this block at once.
                            runOnUiThread {
                                Toast.makeText(
                                    this@ChartDetailActivity,
                                    getString(R.string.chart_data_error),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            return@launch
                        }
                        val palaces = ChartFormatter.formatPalaces(chartData)
                        // The Chinese key is checked before "name". An explicit JSON null counts
                        // as missing, because of takeIf.
                        val name = dataObj.get("姓名")?.takeIf { !it.isJsonNull }?.asString
                            ?: dataObj.get("name")?.takeIf { !it.isJsonNull }?.asString ?: ""
                        val solarStored =
                            dataObj.get("阳历日期")?.takeIf { !it.isJsonNull }?.asString
                        val birthDateStored = dataObj.get("资料出生日期")?.takeIf { !it.isJsonNull }?.asString
                            ?: ""
                        // A non-blank "阳历日期" wins. Otherwise the profile birth date is used only
                        // if it looks like a date. "1990-5-7" passes the pattern and "19900507"
                        // passes the eight-digit check, but "May 1990" gives "".
                        val solar = if (!solarStored.isNullOrBlank()) {
                            solarStored
                        } else {
                            val base = birthDateStored.replace("-", "")
                            if (birthDateStored.matches(Regex("^\\d{4}-\\d{1,2}-\\d{1,2}$")) ||
                                (base.length >= 8 && base.all { it.isDigit() })
                            ) {
                                birthDateStored
                            } else {
                                ""
                            }
                        }
                        val timeRaw = dataObj.get("出生时间")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                        val shichen = dataObj.get("时辰")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                        // A shichen value is kept only when it ends in "时", as in "子时". Anything
                        // else, such as "23:00", is replaced by "时辰显示", which may be empty.
                        val shichenToUse = if (shichen.isNotEmpty() && shichen.endsWith("时")) {
                            shichen
                        } else {
                            dataObj.get("时辰显示")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                        }
                        val xingzuo = dataObj.get("星座")?.takeIf { !it.isJsonNull }?.asString ?: ""
                        val lunarDate = dataObj.get("农历日期")?.takeIf { !it.isJsonNull }?.asString ?: ""
                        val shengxiao = dataObj.get("生肖")?.takeIf { !it.isJsonNull }?.asString ?: ""
                        val gender = dataObj.get("性别")?.takeIf { !it.isJsonNull }?.asString ?: ""
                        // Trimming makes a whitespace-only country or city count as empty, which
                        // can hide the place row.
                        val birthCountry = dataObj.get("资料出生国家")?.takeIf { !it.isJsonNull }?.asString?.trim()
                            .orEmpty()
                        val birthCity =
                            dataObj.get("资料出生城市")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
                        runOnUiThread {
                            val englishUi = AppLang.isEnglishPreferred(this@ChartDetailActivity)
                            chartView.setPalaces(palaces)
                            // The birth-info block appears only once the detail has been parsed.
                            findViewById<View>(R.id.detail_birth_info).visibility = View.VISIBLE
                            val tvName = findViewById<TextView>(R.id.detail_info_name)
                            tvName.text = if (name.isNotEmpty()) "${getString(R.string.name)}：$name" else ""
                            tvName.visibility = if (name.isNotEmpty()) View.VISIBLE else View.GONE
                            applyEnglishWordFriendlyTypography(tvName)

                            // If the formatter returns empty, the raw solar string is shown as is.
                            val solarNorm = LunarDisplay.formatSolarYmd(solar).ifEmpty { solar }
                            val prefixSolar = getString(R.string.solar_prefix).trim() + "："
                            val xzShow = IztroZhMetadataEn.signDisplay(xingzuo, englishUi)
                            findViewById<TextView>(R.id.detail_info_solar).apply {
                                // The row is the prefix followed by date, time and sign, joined by
                                // spaces. For example, "1990-05-07", "08:30" and an empty sign
                                // give "prefix：1990-05-07 08:30". When all three parts are empty,
                                // "—" follows the prefix instead.
                                val sb = StringBuilder()
                                sb.append(prefixSolar)
                                if (solarNorm.isNotEmpty()) {
                                    sb.append(solarNorm)
                                }
                                if (timeRaw.isNotEmpty()) {
                                    sb.append(" ").append(timeRaw)
                                }
                                if (xzShow.isNotEmpty()) {
                                    sb.append(" ").append(xzShow)
                                }
                                if (solarNorm.isEmpty() && timeRaw.isEmpty() && xzShow.isEmpty()) {
                                    sb.append("—")
                                }
                                text = sb.toString()
                                applyEnglishWordFriendlyTypography(this)
                            }

                            // An empty formatted result falls back to the raw lunar string, the
                            // same way as for the solar date.
                            val lunarNorm = LunarDisplay.formatLunarDateForDisplay(lunarDate, AppLang.isEnglishPreferred(this@ChartDetailActivity))
                                .ifEmpty { lunarDate }
                            // The English UI shows no hour. The Chinese UI shows a value ending in
                            // "时" directly. Otherwise the slot is derived from the raw time, or
                            // from the shichen when the time is empty; for example, "08:30" goes
                            // through timeStrToTimeSlot.
                            val shichenShow = if (AppLang.isEnglishPreferred(this@ChartDetailActivity)) {
                                ""
                            } else if (shichenToUse.endsWith("时")) {
                                shichenToUse
                            } else {
                                LunarDisplay.timeStrToTimeSlot(timeRaw.ifEmpty { shichenToUse })
                            }
                            val prefixLunar = getString(R.string.lunar_prefix).trim() + "："
                            val shxShow = IztroZhMetadataEn.zodiacDisplay(shengxiao, englishUi)
                            findViewById<TextView>(R.id.detail_info_lunar).apply {
                                val sb = StringBuilder()
                                sb.append(prefixLunar)
                                if (lunarNorm.isNotEmpty()) {
                                    sb.append(lunarNorm)
                                }
                                if (shichenShow.isNotEmpty()) {
                                    sb.append(" ").append(shichenShow)
                                }
                                if (shxShow.isNotEmpty()) {
                                    sb.append(" ").append(shxShow)
                                }
                                if (lunarNorm.isEmpty() && shichenShow.isEmpty() && shxShow.isEmpty()) {
                                    sb.append("—")
                                }
                                text = sb.toString()
                                applyEnglishWordFriendlyTypography(this)
                            }

                            val placeTv = findViewById<TextView>(R.id.detail_info_birth_place)
                            // The place row is hidden only when both parts are empty. Otherwise it
                            // holds one line, or two when both are present.
                            if (birthCountry.isEmpty() && birthCity.isEmpty()) {
                                placeTv.visibility = View.GONE
                            } else {
                                placeTv.visibility = View.VISIBLE
                                placeTv.text = buildString {
                                    val cl = if (birthCountry.isNotEmpty()) {
                                        "${getString(R.string.birth_country)}：${BirthPlaceEnglishUi.countryLabel(this@ChartDetailActivity, birthCountry)}"
                                    } else {
                                        ""
                                    }
                                    val ct = if (birthCity.isNotEmpty()) {
                                        "${getString(R.string.birth_city)}：${BirthPlaceEnglishUi.cityLabel(this@ChartDetailActivity, birthCity)}"
                                    } else {
                                        ""
                                    }
                                    when {
                                        // The else branch is reached only when the country is
                                        // empty, so the city must be non-empty here.
                                        cl.isNotEmpty() && ct.isNotEmpty() ->
                                            append(cl).append("\n").append(ct)
                                        cl.isNotEmpty() -> append(cl)
                                        else -> append(ct)
                                    }
                                }
                                applyEnglishWordFriendlyTypography(placeTv)
                            }

                            findViewById<TextView>(R.id.detail_info_gender).apply {
                                // Only "男" and "女" (after trimming) are localised. Any other value
                                // is shown unchanged.
                                val genderDisplay = when (gender.trim()) {
                                    "男" -> getString(R.string.male)
                                    "女" -> getString(R.string.female)
                                    else -> gender
                                }
                                text = if (gender.isNotEmpty()) "${getString(R.string.gender)}：$genderDisplay" else ""
                                visibility = if (gender.isNotEmpty()) View.VISIBLE else View.GONE
                                applyEnglishWordFriendlyTypography(this)
                            }
                            // A name from the server overrides the profileName shown in the title.
                            if (name.isNotEmpty()) {
                                findViewById<TextView>(R.id.detail_title).apply {
                                    text = name
                                    applyEnglishWordFriendlyTypography(this)
                                }
                            }
                        }
                    }
                } else {
                    return@launch
                }
            } catch (e: Exception) {
                // Any exception in the load shows chart_failed, with the exception message in
                // parentheses when there is one.
                runOnUiThread {
                    Toast.makeText(this@ChartDetailActivity, getString(R.string.chart_failed) + (e.message?.let { " ($it)" } ?: ""), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, including the one in the analysis click handler,
        // see the new extras.
        setIntent(intent)
        // The current ids serve as defaults, so an intent without these keys keeps the existing
        // values.
        chartId = readIntentIntExtra("chartId", chartId)
        userId = readIntentIntExtra("userId", userId)
        if (userId == 0) userId = getSharedPreferences("elrevan", MODE_PRIVATE).getInt("userId", 0)
        val name = intent.getStringExtra("profileName") ?: ""
        // Only the title is refreshed here. The chart and birth info stay as they were loaded.
        if (name.isNotEmpty()) {
            findViewById<TextView>(R.id.detail_title).apply {
                text = name
                applyEnglishWordFriendlyTypography(this)
            }
        }
    }

    /**
     * Reads only "announcementText" from the getUnitPrice response. The notice is shown only when
     * that text is non-empty after trimming. Every failure is ignored, so the notice keeps
     * whatever state the layout gives it.
     */
    private fun loadAnnouncementText() {
        scope.launch {
            try {
                val res = withContext(Dispatchers.IO) {
                    ApiClient.api.getUnitPrice(lang = AppLang.apiLangOrNull(this@ChartDetailActivity))
                }
                if (res.isSuccessful && res.body()?.success == true) {
                    val raw = res.body()?.data
                    // In the Map form a value that is not a String gives null, which hides nothing
                    // and shows nothing.
                    val text = when (raw) {
                        is JsonObject -> raw.get("announcementText")?.takeIf { !it.isJsonNull }?.asString?.trim()
                        is Map<*, *> -> (raw["announcementText"] as? String)?.trim()
                        else -> null
                    }
                    if (!text.isNullOrEmpty()) {
                        runOnUiThread {
                            findViewById<TextView>(R.id.detail_notice).apply {
                                this.text = text
                                visibility = View.VISIBLE
                                applyEnglishWordFriendlyTypography(this)
                            }
                        }
                    }
                }
            } catch (_: Exception) { }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation just finishes the activity and does not start a parent screen.
        finish()
        return true
    }

    override fun onPause() {
        // Page enter is tracked once per onCreate, but leave is tracked on every pause. Opening
        // analysis and coming back therefore logs a leave with no new enter.
        TrackingHelper.trackPageLeave(this, "/pages/chart/chart", "命盘")
        super.onPause()
    }

    override fun onDestroy() {
        with(SecureWindowHelper) { disableSecureWindow() }
        // The scope is cancelled before super.onDestroy, so the pending requests stop along with
        // the activity.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * The payload is read from "命盘数据", or from "chartData" when that key is absent. An
         * explicit JSON null under the first key is still a non-null element in Kotlin, so the
         * second key is not tried and the result is null.
         */
        private fun chartDataObjFromPayload(dataObj: JsonObject): JsonObject? {
            val el = dataObj.get("命盘数据") ?: dataObj.get("chartData") ?: return null
            return try {
                when {
                    el.isJsonObject -> el.asJsonObject
                    // Accepts a nested object or a string that holds a JSON object. For example,
                    // "{\"a\":1}" gives an object, while a blank string or "[1]" gives null.
                    el.isJsonPrimitive && el.asJsonPrimitive.isString -> {
                        val s = el.asJsonPrimitive.asString.trim()
                        if (s.isEmpty()) null
                        else {
                            // Malformed JSON throws here, and the catch below turns that into
                            // null, so the caller shows its error toast.
                            val parsed = JsonParser().parse(s)
                            if (parsed.isJsonObject) parsed.asJsonObject else null
                        }
                    }
                    else -> null
                }
            } catch (_: Exception) {
                null
            }
        }
    }
}
