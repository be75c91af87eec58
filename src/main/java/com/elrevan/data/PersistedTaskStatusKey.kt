/*
 * Maps task status fields from API responses, given as a Gson JsonObject or a Map, onto the three
 * keys processing, completed and failed. It also parses the creation time into epoch milliseconds.
 * Each from… method pulls its fields out of the payload shape and hands them to normalizedKey,
 * which decides the key. Any other payload type yields processing. The creation time goes through
 * parseTimeMillis, which tries fixed patterns in Shanghai time.
 */
package com.elrevan.data

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * 持久化任务状态键仅为：processing | completed | failed。
 *
 * 未识别的中文状态一律按 **processing** 归一。
 */
object PersistedTaskStatusKey {
    /** 仅接受 processing/completed/failed；其它默认 processing */
    fun normalizedKey(statusKeyField: String?, statusZh: String?): String {
        // An English key in statusKey is matched case-insensitively and wins over the Chinese
        // text. For example, ("Completed", "失败") gives completed, while ("done", "完成") falls
        // through to the Chinese text and also gives completed.
        statusKeyField?.trim()?.lowercase()?.let { k ->
            if (k == "processing" || k == "completed" || k == "failed") return k
        }
        return when (statusZh?.trim()) {
            "处理中" -> "processing"
            "完成" -> "completed"
            "失败" -> "failed"
            else -> {
                // The Chinese field may itself carry an English key, so (null, "FAILED") gives
                // failed. Null or any other text gives processing.
                val raw = statusZh?.trim()?.lowercase() ?: ""
                if (raw == "processing" || raw == "completed" || raw == "failed") raw else "processing"
            }
        }
    }

    /** 状态接口响应：优先 statusKey，其次「状态」或 status */
    fun fromAnalysisStatusPayload(data: Any?): String = when (data) {
        is JsonObject -> normalizedKey(
            data.get("statusKey")?.takeIf { !it.isJsonNull }?.asString,
            (data.get("状态")?.takeIf { !it.isJsonNull }?.asString
                ?: data.get("status")?.takeIf { !it.isJsonNull }?.asString),
        )
        is Map<*, *> ->
            @Suppress("UNCHECKED_CAST")
            run {
                val m = data as Map<String, Any?>
                // 状态 is preferred over status, and a null 状态 entry falls back to status.
                normalizedKey(m["statusKey"]?.toString(), (m["状态"] ?: m["status"])?.toString())
            }
        else -> "processing"
    }

    /**
     * 解析响应中的 **创建时间**（按北京时间解析的字符串）为毫秒时间戳。
     */
    fun createdTimeFromAnalysisStatusPayload(data: Any?): Long? {
        // A missing or JSON-null 创建时间, or any other payload type, returns null before any parsing.
        val raw = when (data) {
            is JsonObject -> data.get("创建时间")?.takeIf { !it.isJsonNull }?.asString
            is Map<*, *> ->
                @Suppress("UNCHECKED_CAST")
                (data as Map<String, Any?>)["创建时间"]?.toString()
            else -> null
        } ?: return null
        return parseTimeMillis(raw)
    }

    private fun parseTimeMillis(raw: String): Long? {
        val s = raw.trim()
        if (s.isEmpty()) return null
        // Order matters because parse accepts a matching prefix and ignores trailing text. Longer
        // patterns come first so a shorter pattern cannot match first and drop the milliseconds.
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
        )
        for (pat in patterns) {
            try {
                val sdf = SimpleDateFormat(pat, Locale.US).apply {
                    // The trailing Z is matched as a literal character, so even such strings are
                    // read as Shanghai time, not UTC.
                    timeZone = TimeZone.getTimeZone("Asia/Shanghai")
                }
                // The first pattern that parses returns its value. A parse failure moves on to the
                // next pattern, and null comes back when none fit.
                return sdf.parse(s)?.time
            } catch (_: Exception) {
            }
        }
        return null
    }

    /** 列表单项：优先 statusKey；否则按中文「状态」归一，空则 **processing** */
    fun fromAnalysisListRow(item: Any?): String = when (item) {
        is JsonObject -> normalizedKey(
            item.get("statusKey")?.takeIf { !it.isJsonNull }?.asString,
            item.get("状态")?.takeIf { !it.isJsonNull }?.asString,
        )
        is Map<*, *> ->
            @Suppress("UNCHECKED_CAST")
            run {
                val m = item as Map<String, Any?>
                // Unlike the status payload, list rows have no status fallback, so only statusKey
                // and 状态 are read.
                normalizedKey(m["statusKey"]?.toString(), m["状态"]?.toString())
            }
        else -> "processing"
    }

    /** 仅有中文状态、无 statusKey 时归一，未识别则 **processing** */
    fun fromEmbeddedFlowStatus(statusZh: String?): String = normalizedKey(null, statusZh)
}
