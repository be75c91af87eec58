/*
 * Builds and queries the list of analysis subjects (profiles) that the advisor can talk about.
 * buildAdvisorSubjects first maps each profile id to the chart id in the first row of its group's
 * charts array. It then makes one subject per valid profile, or falls back to building subjects
 * from the groups alone when that yields nothing. When a default chart is given, it moves that
 * chart to the front. The other functions work on the list it returns: they pick the chart to open
 * first, look a subject up by chart id, and format labels.
 */
package com.elrevan.ui.advisor

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** 分析主体（人档）列表的构建与选择 */
object AdvisorSubjects {

    /**
     * A blank relation, or the raw value "本人", becomes relationSelf; other values are trimmed, so
     * " 母亲 " gives "母亲".
     */
    fun formatRelationLabel(relation: String, relationSelf: String): String {
        val r = relation.trim()
        return r.ifEmpty { relationSelf }.let { if (it == "本人") relationSelf else it }
    }

    private fun chartIdFromRow(m: JsonObject): Int {
        // Tries the Chinese key before chartId; a row with neither yields 0, which callers treat
        // as no chart.
        return m.get("命盘ID")?.asInt ?: m.get("chartId")?.asInt ?: 0
    }

    fun buildAdvisorSubjects(
        profiles: JsonArray?,
        groups: JsonArray?,
        defaultChartId: Int,
        relationSelf: String,
    ): List<AdvisorSubject> {
        // Maps profile id to chart id; a later group with the same profile id overwrites the
        // earlier entry.
        val latestMap = HashMap<Int, Int>()
        groups?.forEach { el ->
            val g = el.asJsonObject
            val pid = g.get("profileId")?.asInt ?: g.get("资料ID")?.asInt ?: 0
            if (pid <= 0) return@forEach
            val charts = g.get("charts") ?: return@forEach
            if (!charts.isJsonArray) return@forEach
            val arr = charts.asJsonArray
            if (arr.size() == 0) return@forEach
            // Only the first row of each charts array is read, whatever its position means.
            val cid = chartIdFromRow(arr[0].asJsonObject)
            if (cid > 0) latestMap[pid] = cid
        }

        val out = mutableListOf<AdvisorSubject>()
        profiles?.forEach { el ->
            val item = el.asJsonObject
            // Key order is id, then profileId, then 资料ID; rows without a positive id are dropped.
            val pid = item.get("id")?.asInt ?: item.get("profileId")?.asInt ?: item.get("资料ID")?.asInt ?: 0
            if (pid <= 0) return@forEach
            val name = (item.get("name")?.asString ?: item.get("姓名")?.asString ?: "").trim().ifEmpty { "未命名" }
            val relRaw = (item.get("relation")?.asString ?: item.get("关系")?.asString ?: "").trim()
            // Profiles with no usable group still get listed, with chartId 0 and hasChart false.
            val chartId = latestMap[pid] ?: 0
            out.add(AdvisorSubject(pid, name, relRaw, formatRelationLabel(relRaw, relationSelf), chartId, chartId > 0))
        }

        // 没有资料列表时，改用命盘分组生成主体
        if (out.isEmpty() && latestMap.isNotEmpty()) {
            // Also runs when profiles were given but none had a positive id; here pid is not
            // filtered, so it can be 0.
            groups?.forEach { el ->
                val g = el.asJsonObject
                val pid = g.get("profileId")?.asInt ?: 0
                val profileName = (g.get("profileName")?.asString ?: "").trim().ifEmpty { "未命名" }
                val charts = g.get("charts") ?: return@forEach
                if (!charts.isJsonArray) return@forEach
                val arr = charts.asJsonArray
                if (arr.size() == 0) return@forEach
                val cid = chartIdFromRow(arr[0].asJsonObject)
                if (cid <= 0) return@forEach
                out.add(AdvisorSubject(pid, profileName, "", relationSelf, cid, true))
            }
        }

        // A non-positive default leaves the list in build order.
        val dc = defaultChartId.takeIf { it > 0 } ?: 0
        if (dc > 0) {
            // sortWith is stable, so ties keep build order; the default chart goes first, then
            // subjects whose raw relation is "本人".
            out.sortWith { a, b ->
                when {
                    a.chartId == dc && b.chartId != dc -> -1
                    b.chartId == dc && a.chartId != dc -> 1
                    a.relation == "本人" && b.relation != "本人" -> -1
                    b.relation == "本人" && a.relation != "本人" -> 1
                    else -> 0
                }
            }
        }
        return out
    }

    /**
     * Priority is stored id, then default id, then a self subject, then any subject with a chart,
     * then 0; e.g. a stored 7 with no chart falls through to the default.
     */
    fun pickInitialChartId(subjects: List<AdvisorSubject>, defaultChartId: Int, storedChartId: Int): Int {
        if (storedChartId > 0 && subjects.any { it.chartId == storedChartId && it.hasChart }) return storedChartId
        if (defaultChartId > 0 && subjects.any { it.chartId == defaultChartId && it.hasChart }) return defaultChartId
        // Checks the raw relation and the label, since the label holds relationSelf instead of
        // "本人".
        subjects.firstOrNull { it.hasChart && (it.relation == "本人" || it.relationLabel == "本人") }?.let { return it.chartId }
        subjects.firstOrNull { it.hasChart }?.let { return it.chartId }
        return 0
    }

    /**
     * Passing 0 returns the first subject without a chart, if there is one.
     */
    fun subjectByChartId(subjects: List<AdvisorSubject>, chartId: Int): AdvisorSubject? =
        subjects.firstOrNull { it.chartId == chartId }

    /**
     * Produces "name（label）", with a no-chart suffix for subjects lacking a chart.
     */
    fun subjectOptionLabel(s: AdvisorSubject): String {
        var label = "${s.profileName}（${s.relationLabel}）"
        if (!s.hasChart) label += " — 无命盘"
        return label
    }

    /**
     * A null subject gives an empty headline.
     */
    fun subjectHeadline(s: AdvisorSubject?): String =
        if (s == null) "" else "${s.profileName}（${s.relationLabel}）"
}
