/*
 * Sends user-behaviour events to the backend only after privacy consent is given. Each public call
 * checks consent and builds a JSON body with the page path and action type. It then hands the body
 * to send, which adds platform, a persisted visitor id, the stored user id and device info, and
 * posts it on a background coroutine that ignores failures. Page enter and leave share an
 * in-memory map of enter times, so leave reports only after a matching enter.
 */
package com.elrevan.api

import android.content.Context
import android.os.Build
import com.google.gson.JsonObject
import com.elrevan.util.PrivacyConsentHelper
import com.elrevan.util.UserSource
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 用户行为追踪工具
 * 所有追踪请求均为 fire-and-forget，不影响主流程。
 * 仅在用户已同意隐私政策后记录，未同意时不追踪。
 * 每条记录自带 visitorId 与 platform 标识。
 */
object TrackingHelper {

    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later events can still be
     * launched.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 记录每个页面的进入时间，用于计算停留时长
    private val pageEnterTime = mutableMapOf<String, Long>()

    private const val PREFS_NAME = "elrevan_tracking"
    private const val KEY_VISITOR_ID = "visitor_id"
    private const val PREF_USER = "elrevan"
    private const val KEY_USER_ID = "userId"

    /**
     * 获取或生成持久访客 ID（首次生成后持久化到 SharedPreferences）
     */
    private fun getOrCreateVisitorId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var id = prefs.getString(KEY_VISITOR_ID, null)
        if (id.isNullOrBlank()) {
            // The id keeps only the first 10 characters of the UUID string, like v-1a2b3c4d-5. It
            // is written once and reused, so the same visitor id is sent on later launches.
            id = "v-" + UUID.randomUUID().toString().take(10)
            prefs.edit().putString(KEY_VISITOR_ID, id).apply()
        }
        return id
    }

    /**
     * 从 SharedPreferences 获取当前用户 ID（已登录时有值）
     */
    private fun getUserId(context: Context): Int? {
        // A stored 0 and a missing key both read as not logged in, so no userId is added to the
        // body.
        val userId = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE).getInt(KEY_USER_ID, 0)
        return if (userId > 0) userId else null
    }

    /** 基础设备信息 */
    private fun deviceInfo(context: Context): JsonObject {
        return JsonObject().apply {
            addProperty("model", Build.MODEL ?: "")
            addProperty("brand", Build.BRAND ?: "")
            addProperty("sdk", Build.VERSION.SDK_INT)
        }
    }

    /**
     * 统一发送：自动附加 visitorId、platform、userId（已登录时）、deviceInfo
     */
    private fun send(context: Context, body: JsonObject) {
        body.addProperty("platform", UserSource.apiValue)
        body.addProperty("visitorId", getOrCreateVisitorId(context))
        getUserId(context)?.let { body.addProperty("userId", it) }
        // A caller may put in its own deviceInfo; the default is added only when that key is
        // absent.
        if (!body.has("deviceInfo")) body.add("deviceInfo", deviceInfo(context))
        scope.launch {
            try {
                ApiClient.api.trackEvent(body)
            } catch (_: Exception) {
            }
        }
    }

    /** 是否已同意隐私政策（未同意时不追踪） */
    private fun canTrack(context: Context): Boolean = PrivacyConsentHelper.isAgreed(context)

    /**
     * 记录页面进入
     */
    fun trackPageEnter(context: Context, pagePath: String, pageName: String = "") {
        if (!canTrack(context)) return
        // The enter time is stored before sending so trackPageLeave can compute stay time. A
        // second enter for the same path overwrites the earlier time.
        pageEnterTime[pagePath] = System.currentTimeMillis()
        val body = JsonObject().apply {
            addProperty("pagePath", pagePath)
            if (pageName.isNotEmpty()) addProperty("pageName", pageName)
            addProperty("actionType", "进入页面")
        }
        send(context, body)
    }

    fun trackPageLeave(context: Context, pagePath: String, pageName: String = "") {
        if (!canTrack(context)) return
        // If no enter time was recorded, nothing is sent. This happens when consent came after
        // entering or leave is called twice. The remove call pairs each enter with at most one
        // leave.
        val enterTime = pageEnterTime.remove(pagePath) ?: return
        // Integer division truncates, so 2,999 ms gives a stay time of 2 seconds.
        val stayTimeSeconds = ((System.currentTimeMillis() - enterTime) / 1000).toInt()
        val body = JsonObject().apply {
            addProperty("pagePath", pagePath)
            if (pageName.isNotEmpty()) addProperty("pageName", pageName)
            addProperty("actionType", "离开页面")
            addProperty("stayTime", stayTimeSeconds)
        }
        send(context, body)
    }

    fun trackAction(context: Context, pagePath: String, actionType: String, actionTarget: String = "") {
        if (!canTrack(context)) return
        val body = JsonObject().apply {
            addProperty("pagePath", pagePath)
            addProperty("actionType", actionType)
            if (actionTarget.isNotEmpty()) addProperty("actionTarget", actionTarget)
        }
        send(context, body)
    }

    /**
     * 记录「次数不足」：按页面路径映射提示文案，作为点击事件的 target 上报；未知页面不记录。
     */
    fun trackInsufficientTimes(context: Context, pagePath: String) {
        // Unknown paths give null and nothing is reported. Both liuren paths share one label. The
        // consent check happens inside trackAction.
        val target = when (pagePath) {
            "/pages/index/index" -> "排盘次数不足"
            "/pages/chart/chart" -> "命盘次数不足"
            "/pages/divination/divination" -> "算卦次数不足"
            "/pages/analysis/analysis" -> "专业分析次数不足"
            "/pages/ai-advisor/ai-advisor" -> "命理顾问次数不足"
            "/pages/liuren/liuren" -> "小六壬次数不足"
            "/pages/liuren/history" -> "小六壬次数不足"
            "/pages/memory-card/memory-card" -> "报告摘要次数不足"
            else -> null
        }
        if (target != null) {
            trackAction(context, pagePath, "点击按钮", target)
        }
    }
}
