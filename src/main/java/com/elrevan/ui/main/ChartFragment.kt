/*
 * Shows the signed-in user's saved charts in a RecyclerView list and opens ChartDetailActivity
 * when a row is tapped. The user id comes from the "elrevan" shared preferences. loadList first
 * asks for one bundled response of profile groups; when that response can't be used, it fetches
 * the default chart id, the profile list and then every profile's charts. Both paths turn server
 * JSON arrays or map lists into ChartRow values through listChartsDataToRows, keep them in list
 * and hand them to ChartAdapter, which renders two detail lines per chart. onResume reads one-shot
 * AppState flags to reopen a detail screen, and delete and set-default calls reload the list on
 * success.
 */
package com.elrevan.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.data.AppState
import com.elrevan.data.LunarDisplay
import com.elrevan.ui.chart.ChartDetailActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChartFragment : Fragment() {
    /**
     * Runs on the main dispatcher, so results can touch views directly. It uses a plain Job, so an
     * exception that escapes a launch would cancel every later launch as well; each launch below
     * therefore catches Exception itself.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Holds the rows last shown. The adapter is built with the initial empty value and gets each
     * later result through update.
     */
    private var list: List<ChartRow> = emptyList()
    /**
     * Stays null when no user is signed in, because onViewCreated returns before creating it; the
     * adapter?.update calls then do nothing.
     */
    private var adapter: ChartAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only inflates the layout; the list, adapter and first load are wired in onViewCreated,
        // once the view exists.
        val v = inflater.inflate(R.layout.fragment_chart, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = requireContext().getSharedPreferences("elrevan", Context.MODE_PRIVATE)
        val userId = prefs.getInt("userId", 0)
        // A stored id of 0 means nobody is signed in. The fragment then shows a toast and leaves
        // the list unwired, and onResume skips reloading because it reads the same preference.
        if (userId == 0) {
            Toast.makeText(requireContext(), getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            return
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.chart_list)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The first lambda opens the detail screen with the six extras it reads: chart id, user
        // id, profile name, solar date, lunar date and time. The other two pass the row, the root
        // view and the user id to the delete and set-default handlers so that they can reload
        // afterwards.
        adapter = ChartAdapter(list, { row ->
            TrackingHelper.trackAction(requireContext(), "/pages/chart/chart", "点击按钮", "查看命盘")
            startActivity(Intent(requireContext(), ChartDetailActivity::class.java).apply {
                putExtra("chartId", row.chartId)
                putExtra("userId", userId)
                putExtra("profileName", row.profileName)
                putExtra("solarDate", row.solarDate)
                putExtra("lunarDate", row.lunarDate)
                putExtra("time", row.time)
            })
        }, { row -> onDeleteChart(row, view, userId) }, { row -> onSetDefaultChart(row, view, userId) })
        recyclerView.adapter = adapter
        loadList(view, userId)
    }

    override fun onDestroy() {
        // Cancels loads and requests still in flight, so their results never reach the views
        // afterwards.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Runs on every resume, including the first one after onViewCreated, so the list is fetched
     * again when the user comes back from another screen. At most one of the three branches runs.
     */
    override fun onResume() {
        super.onResume()
        when {
            // Set after a new chart is created elsewhere: the detail screen for that chart opens
            // at once with fromPaipan=true, and the list below it reloads.
            AppState.fromPaipanToChart && AppState.chartId != null -> {
                val chartId = AppState.chartId!!
                // Both flags are cleared before navigating, so the next resume does not open the
                // same chart again.
                AppState.fromPaipanToChart = false
                AppState.chartId = null
                val prefs = requireContext().getSharedPreferences("elrevan", Context.MODE_PRIVATE)
                val userId = prefs.getInt("userId", 0)
                val profileName = AppState.currentProfile?.name ?: ""
                val chartData = AppState.chartData
                // Uses the "solar" and "lunar" values only when they are JSON primitives; objects,
                // arrays or missing keys become an empty string.
                val solarDate = chartData?.get("solar")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                val lunarDate = chartData?.get("lunar")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                val time = AppState.birthInfo?.time ?: ""
                startActivity(Intent(requireContext(), ChartDetailActivity::class.java).apply {
                    putExtra("chartId", chartId)
                    putExtra("userId", userId)
                    putExtra("profileName", profileName)
                    putExtra("solarDate", solarDate)
                    putExtra("lunarDate", lunarDate)
                    putExtra("time", time)
                    putExtra("fromPaipan", true)
                })
                view?.let { v ->
                    if (userId != 0) loadList(v, userId)
                }
            }
            // Returning here from an analysis started on a detail screen reopens that detail
            // screen from the pending values stored in AppState.
            AppState.fromChartDetailToAnalysis -> {
                val cid = AppState.pendingChartDetailChartId
                val uid = AppState.pendingChartDetailUserId
                val rootView = view
                // The pending ids must be positive and the view must exist; otherwise the saved
                // values are dropped and the list only reloads. The values are read into locals
                // before clearPendingChartDetailReturn wipes them.
                if (cid > 0 && uid > 0 && rootView != null) {
                    val name = AppState.pendingChartDetailProfileName
                    val solar = AppState.pendingChartDetailSolarDate
                    val lunar = AppState.pendingChartDetailLunarDate
                    val pendingTime = AppState.pendingChartDetailTime
                    AppState.fromChartDetailToAnalysis = false
                    AppState.clearPendingChartDetailReturn()
                    startActivity(Intent(requireContext(), ChartDetailActivity::class.java).apply {
                        putExtra("chartId", cid)
                        putExtra("userId", uid)
                        putExtra("profileName", name)
                        putExtra("solarDate", solar)
                        putExtra("lunarDate", lunar)
                        putExtra("time", pendingTime)
                    })
                    loadList(rootView, uid)
                    return
                } else {
                    // Clears the flag and the pending values even when they were unusable, so a
                    // stale return does not fire on a later resume.
                    AppState.fromChartDetailToAnalysis = false
                    AppState.clearPendingChartDetailReturn()
                    view?.let { v ->
                        val userId = requireContext().getSharedPreferences("elrevan", Context.MODE_PRIVATE).getInt("userId", 0)
                        if (userId != 0) loadList(v, userId)
                    }
                }
            }
            else -> {
                // Ordinary resume: reload when a user is signed in.
                view?.let { v ->
                    val userId = requireContext().getSharedPreferences("elrevan", Context.MODE_PRIVATE).getInt("userId", 0)
                    if (userId != 0) loadList(v, userId)
                }
            }
        }
    }

    /**
     * One list entry. solarDisplay holds a yyyy-MM-dd form when one was found. birthTime is
     * preferred over time on the first detail line, and timeSlotName is preferred on the second.
     * isDefault shows the badge.
     */
    data class ChartRow(
        val chartId: Int,
        val profileName: String,
        val solarDate: String,
        val solarDisplay: String = "",
        val lunarDate: String,
        val time: String,
        val birthTime: String = "",
        val timeSlotName: String = "",
        val constellation: String = "",
        val zodiac: String = "",
        val isDefault: Boolean = false
    )

    /**
     * Renders rows and forwards clicks to the three callbacks, which the fragment owns.
     */
    private class ChartAdapter(
        private var items: List<ChartRow>,
        private val onClick: (ChartRow) -> Unit,
        private val onDelete: (ChartRow) -> Unit,
        private val onSetDefault: (ChartRow) -> Unit
    ) : RecyclerView.Adapter<ChartAdapter.VH>() {
        /**
         * Replaces the whole list and rebinds every visible row; there is no per-item diff.
         */
        fun update(newItems: List<ChartRow>) {
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_chart, parent, false)
            return VH(v)
        }
        override fun onBindViewHolder(holder: VH, position: Int) {
            val row = items[position]
            val ctx = holder.itemView.context
            holder.title.text = row.profileName

            // Uses solarDisplay only when it is exactly yyyy-MM-dd, for example "1990-05-12";
            // anything else is formatted from solarDate instead.
            val solarPart = row.solarDisplay.takeIf { Regex("^\\d{4}-\\d{2}-\\d{2}$").matches(it) }
                ?: LunarDisplay.formatSolarYmd(row.solarDate)

            // 第一个详细信息：阳历 出生时间 星座
            val timePartRaw = if (row.birthTime.isNotEmpty()) row.birthTime else row.time
            // Empty parts are dropped so that no double spaces appear. For example, solar
            // "1990-05-12", birth time "08:30" and no constellation join to "1990-05-12 08:30".
            val line1Parts = listOfNotNull(
                solarPart.ifEmpty { null },
                timePartRaw.ifEmpty { null },
                row.constellation.ifEmpty { null }
            )
            val detailLine1 = line1Parts.joinToString(" ")

            // 第二个详细信息：农历 时辰 生肖
            val en = AppLang.isEnglishPreferred(ctx)
            val lunar = LunarDisplay.formatLunarDateForDisplay(row.lunarDate, en)
            // English shows no time slot. Otherwise the order is: timeSlotName when it ends with
            // 时, then time when it ends with 时, then a slot derived from the birth or raw time.
            val timeSlot = when {
                en -> ""
                row.timeSlotName.isNotEmpty() && row.timeSlotName.endsWith("时") -> row.timeSlotName
                row.time.isNotEmpty() && row.time.endsWith("时") -> row.time
                else -> LunarDisplay.timeStrToTimeSlot(timePartRaw)
            }
            val line2Parts = listOfNotNull(
                lunar.ifEmpty { null },
                timeSlot.ifEmpty { null },
                row.zodiac.ifEmpty { null }
            )
            val detailLine2 = line2Parts.joinToString(" ")

            // 显示两行详细信息
            holder.subLine1.text = if (detailLine1.isEmpty()) {
                // When no date, time or constellation is known, the first line falls back to the
                // chart-id text so that the row is never blank.
                ctx.getString(R.string.chart_id_prefix, row.chartId)
            } else {
                ctx.getString(R.string.solar_prefix) + detailLine1
            }
            // An empty second line is hidden rather than left as a blank TextView.
            holder.subLine2.text = if (detailLine2.isEmpty()) "" else ctx.getString(R.string.lunar_prefix) + detailLine2
            holder.subLine2.visibility = if (detailLine2.isEmpty()) View.GONE else View.VISIBLE
            holder.itemView.setOnClickListener { onClick(row) }
            // The badge follows isDefault, which listChartsDataToRows sets by comparing the row id
            // with the default chart id.
            holder.defaultBadge.visibility = if (row.isDefault) View.VISIBLE else View.GONE
            holder.setDefault.visibility = View.GONE // 列表中不显示「设为默认」
            // Listeners are set again on every bind because holders are recycled between rows;
            // each one captures the row bound at that moment.
            holder.setDefault.setOnClickListener {
                TrackingHelper.trackAction(ctx, "/pages/chart/chart", "点击按钮", "设为默认命盘")
                onSetDefault(row)
            }
            holder.delete.setOnClickListener { onDelete(row) }
        }
        override fun getItemCount() = items.size

        /**
         * Looks each child view up once per holder instead of on every bind.
         */
        class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.item_chart_title)
            val subLine1: TextView = itemView.findViewById(R.id.item_chart_sub_line1)
            val subLine2: TextView = itemView.findViewById(R.id.item_chart_sub_line2)
            val defaultBadge: TextView = itemView.findViewById(R.id.item_chart_default_badge)
            val setDefault: TextView = itemView.findViewById(R.id.item_chart_set_default)
            val delete: TextView = itemView.findViewById(R.id.item_chart_delete)
        }
    }

    /**
     * Sends userId and chartId as a JSON body on the IO dispatcher. A reload after success moves
     * the default badge to the chosen chart.
     */
    private fun onSetDefaultChart(row: ChartRow, view: View, userId: Int) {
        scope.launch {
            try {
                val body = JsonObject().apply {
                    addProperty("userId", userId)
                    addProperty("chartId", row.chartId)
                }
                val res = withContext(Dispatchers.IO) { setDefaultChartRequest(body) }
                if (!isAdded) return@launch
                // Success needs both an HTTP success status and success == true in the body;
                // anything else shows the server-derived message or the generic retry text.
                if (res.isSuccessful && res.body()?.success == true) {
                    Toast.makeText(requireContext(), getString(R.string.chart_set_default_success), Toast.LENGTH_SHORT).show()
                    loadList(view, userId)
                } else {
                    Toast.makeText(requireContext(), FriendlyError.friendlyMessage(res, getString(R.string.operation_failed_retry)), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                if (!isAdded) return@launch
                Toast.makeText(requireContext(), FriendlyError.networkError(requireContext()), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** 将命盘数据（JsonArray 或 List<Map>）解析为列表行 */
    internal fun listChartsDataToRows(data: Any?, profileName: String, defaultChartId: Int?): List<ChartRow> {
        // Produces no rows for any input that is neither a JsonArray nor a List. For every key
        // pair the Chinese key wins over the English one.
        val result = mutableListOf<ChartRow>()
        when (data) {
            is JsonArray -> for (item in data) {
                // An element that is not a JSON object makes asJsonObject throw; the exception
                // reaches the catch in loadList, which shows the network-error toast.
                val obj = item.asJsonObject
                // toString keeps the JSON quotes of a string value, so the trim('"') strips them:
                // "\"1990-05-12\"" becomes 1990-05-12.
                val solarDate = (obj.get("阳历日期") ?: obj.get("solarDate"))
                    ?.takeUnless { it.isJsonNull }?.toString()?.trim()?.trim('"') ?: ""
                // Prefers a value formatted from the solar date and falls back to the raw display
                // field only when that field is exactly yyyy-MM-dd; otherwise it stays empty.
                val solarDisplay = LunarDisplay.formatSolarYmd(solarDate).ifEmpty {
                    obj.get("阳历显示")?.asString?.trim()?.takeIf { Regex("^\\d{4}-\\d{2}-\\d{2}$").matches(it) }.orEmpty()
                }
                // A chart without either id key is skipped. The date work above is simply
                // discarded for it.
                val id = obj.get("命盘ID")?.asInt ?: obj.get("chartId")?.asInt ?: continue
                result.add(
                    ChartRow(
                        chartId = id,
                        profileName = profileName,
                        solarDate = solarDisplay.ifEmpty { solarDate },
                        solarDisplay = solarDisplay.ifEmpty { LunarDisplay.formatSolarYmd(solarDate) },
                        lunarDate = obj.get("农历日期")?.takeUnless { it.isJsonNull }?.asString ?: obj.get("lunarDate")?.takeUnless { it.isJsonNull }?.asString ?: "",
                        time = obj.get("时辰")?.takeUnless { it.isJsonNull }?.asString ?: obj.get("time")?.takeUnless { it.isJsonNull }?.asString ?: "",
                        birthTime = obj.get("出生时间")?.takeUnless { it.isJsonNull }?.asString ?: obj.get("birthTime")?.takeUnless { it.isJsonNull }?.asString ?: "",
                        timeSlotName = obj.get("时辰显示")?.takeUnless { it.isJsonNull }?.asString?.trim() ?: "",
                        constellation = obj.get("星座")?.takeUnless { it.isJsonNull }?.asString ?: obj.get("sign")?.takeUnless { it.isJsonNull }?.asString ?: "",
                        zodiac = obj.get("生肖")?.takeUnless { it.isJsonNull }?.asString ?: obj.get("zodiac")?.takeUnless { it.isJsonNull }?.asString ?: "",
                        isDefault = defaultChartId != null && id == defaultChartId
                    )
                )
            }
            is List<*> -> for (item in data) {
                // Items that are not maps are skipped. Values are read through toString, so
                // numbers become their text form.
                val map = item as? Map<*, *> ?: continue
                // The id must be a Number; a string id skips the row here.
                val id = (map["命盘ID"] ?: map["chartId"]) as? Number ?: continue
                val solarDate = (map["阳历日期"] ?: map["solarDate"])?.toString()?.trim() ?: ""
                val solarDisplayRaw = (map["阳历显示"] ?: map["solarDisplay"])?.toString()?.trim()
                val solarDisplay = LunarDisplay.formatSolarYmd(solarDate)
                    .ifEmpty { solarDisplayRaw?.takeIf { Regex("^\\d{4}-\\d{2}-\\d{2}$").matches(it) }.orEmpty() }
                result.add(
                    ChartRow(
                        chartId = id.toInt(),
                        profileName = profileName,
                        solarDate = solarDisplay.ifEmpty { solarDate },
                        solarDisplay = solarDisplay.ifEmpty { LunarDisplay.formatSolarYmd(solarDate) },
                        lunarDate = (map["农历日期"] ?: map["lunarDate"])?.toString()?.trim() ?: "",
                        time = (map["时辰"] ?: map["time"])?.toString()?.trim() ?: "",
                        birthTime = (map["出生时间"] ?: map["birthTime"])?.toString()?.trim() ?: "",
                        timeSlotName = (map["时辰显示"] ?: map["timeSlotName"])?.toString()?.trim() ?: "",
                        constellation = (map["星座"] ?: map["sign"])?.toString()?.trim() ?: "",
                        zodiac = (map["生肖"] ?: map["zodiac"])?.toString()?.trim() ?: "",
                        isDefault = defaultChartId != null && id.toInt() == defaultChartId
                    )
                )
            }
        }
        return result
    }

    /**
     * Lets tryParseBundledList read data of any shape. A JsonObject is returned as it is. Other
     * values go through a Gson tree, and a result that is not an object, such as a list turned
     * into a JsonArray, or a serialization failure yields null.
     */
    private fun anyToJsonObject(data: Any?): JsonObject? {
        if (data is JsonObject) return data
        if (data == null) return null
        return try {
            Gson().toJsonTree(data).takeIf { it.isJsonObject }?.asJsonObject
        } catch (_: Exception) {
            null
        }
    }

    /** 解析一次返回全部命盘的数据（data.groups + defaultChartId） */
    private fun tryParseBundledList(data: Any?, unnamedLabel: String): List<ChartRow>? {
        // Returns null for any shape it can't use, which makes loadList fall back to the
        // per-profile requests. An empty groups array gives an empty list instead, so the empty
        // state shows without a fallback.
        val root = anyToJsonObject(data) ?: return null
        val groups = root.get("groups") ?: return null
        if (!groups.isJsonArray) return null
        // A default id that is missing, null or not an integer becomes null, and then no row gets
        // the badge.
        val defaultChartId = root.get("defaultChartId")?.takeUnless { it.isJsonNull }?.let {
            try {
                it.asInt
            } catch (_: Exception) {
                null
            }
        }
        // Groups that are not objects, or that have no charts array, add nothing. Rows keep the
        // server's group order, and every chart in a group carries that group's profile name.
        val out = mutableListOf<ChartRow>()
        for (g in groups.asJsonArray) {
            if (!g.isJsonObject) continue
            val go = g.asJsonObject
            val profileName = go.get("profileName")?.takeUnless { it.isJsonNull }?.asString ?: unnamedLabel
            val charts = go.get("charts")
            if (charts == null || charts.isJsonNull || !charts.isJsonArray) continue
            out.addAll(listChartsDataToRows(charts.asJsonArray, profileName, defaultChartId))
        }
        return out
    }

    /**
     * Shows the progress bar before starting. Every path that finishes hides it again and switches
     * between the empty view and the list.
     */
    internal fun loadList(v: View, userId: Int) {
        v.findViewById<ProgressBar>(R.id.chart_progress).visibility = View.VISIBLE
        scope.launch {
            try {
                // First attempt: one request that returns every chart grouped by profile. The
                // result is used only when the HTTP call, the body's success flag and a non-null
                // data value all agree, and the data parses.
                val bundledRes = withContext(Dispatchers.IO) { loadBundledCharts(userId) }
                val bundledData = bundledRes.body()?.data
                if (bundledRes.isSuccessful && bundledData != null && bundledRes.body()?.success == true) {
                    val rows = tryParseBundledList(bundledData, getString(R.string.unnamed))
                    if (rows != null) {
                        list = rows
                        adapter?.update(rows)
                        v.findViewById<ProgressBar>(R.id.chart_progress).visibility = View.GONE
                        v.findViewById<TextView>(R.id.chart_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
                        v.findViewById<View>(R.id.chart_list).visibility = if (rows.isEmpty()) View.GONE else View.VISIBLE
                        return@launch
                    }
                }

                // The default id comes as data.chartId. A failed request or a missing id leaves it
                // null and no row is marked default.
                val defaultChartId = withContext(Dispatchers.IO) { loadUserDefaultChartId(userId) }

                // Fallback: profiles are listed first, and their charts are fetched afterwards.
                val res = withContext(Dispatchers.IO) { loadProfileList(userId) }
                val raw = res.body()?.data
                // A failed profile request shows the empty state without a toast.
                if (!res.isSuccessful || res.body()?.success != true) {
                    v.findViewById<ProgressBar>(R.id.chart_progress).visibility = View.GONE
                    v.findViewById<TextView>(R.id.chart_empty).visibility = View.VISIBLE
                    v.findViewById<View>(R.id.chart_list).visibility = View.GONE
                    return@launch
                }
                // Holds the (profile id, name) pairs whose charts are fetched next. Profiles
                // without an id are skipped, and a missing name becomes the localized unnamed
                // label.
                val profileIdsAndNames = mutableListOf<Pair<Int, String>>()
                when (raw) {
                    is JsonArray -> for (item in raw) {
                        val obj = item.asJsonObject
                        // A null Chinese id falls through to profileId; when both are absent the
                        // profile is skipped.
                        val pid = (obj.get("资料ID")?.takeUnless { it.isJsonNull } ?: obj.get("profileId")) ?: continue
                        val pidInt = pid.asInt
                        val name = obj.get("姓名")?.asString ?: obj.get("name")?.asString ?: getString(R.string.unnamed)
                        profileIdsAndNames.add(pidInt to name)
                    }
                    is List<*> -> for (item in raw) {
                        val map = item as? Map<*, *> ?: continue
                        // As in the chart parser, only numeric ids are accepted from maps.
                        val pid = (map["资料ID"] ?: map["profileId"]) as? Number ?: continue
                        val name = (map["姓名"] ?: map["name"])?.toString() ?: getString(R.string.unnamed)
                        profileIdsAndNames.add(pid.toInt() to name)
                    }
                    else -> {}
                }
                // 等待全部档案的命盘请求完成再更新 UI；单个档案请求失败只是不加行，不影响其他档案
                val allCharts = loadAllCharts(profileIdsAndNames, userId, this@ChartFragment, defaultChartId)
                // The rows are stored before the adapter update, so list and the screen match.
                list = allCharts
                adapter?.update(allCharts)
                v.findViewById<ProgressBar>(R.id.chart_progress).visibility = View.GONE
                v.findViewById<TextView>(R.id.chart_empty).visibility = if (allCharts.isEmpty()) View.VISIBLE else View.GONE
                v.findViewById<View>(R.id.chart_list).visibility = if (allCharts.isEmpty()) View.GONE else View.VISIBLE
            } catch (e: Exception) {
                // Thrown parse or network errors end here. The progress bar is hidden first
                // because v is still held even when the fragment has left its host; the toast
                // needs an attached fragment.
                v.findViewById<ProgressBar>(R.id.chart_progress).visibility = View.GONE
                if (!isAdded) return@launch
                Toast.makeText(requireContext(), FriendlyError.networkError(requireContext()), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Asks for confirmation first; the cancel button has no listener and only closes the dialog.
     */
    private fun onDeleteChart(row: ChartRow, view: View, userId: Int) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.confirm_delete))
            .setMessage(getString(R.string.confirm_delete_chart))
            .setPositiveButton(getString(R.string.delete)) { _, _ ->
                scope.launch {
                    try {
                        // Passes the chart id and user id to the delete call on the IO dispatcher.
                        val res = withContext(Dispatchers.IO) { ApiClient.api.deleteChart(row.chartId, userId) }
                        if (!isAdded) return@launch
                        // A reload after success removes the row; nothing is dropped from the list
                        // locally.
                        if (res.isSuccessful && res.body()?.success == true) {
                            loadList(view, userId)
                        } else {
                            Toast.makeText(requireContext(), FriendlyError.friendlyMessage(res, getString(R.string.operation_failed_retry)), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        if (!isAdded) return@launch
                        Toast.makeText(requireContext(), FriendlyError.networkError(requireContext()), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

}
