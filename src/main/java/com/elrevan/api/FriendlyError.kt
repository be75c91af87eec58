/*
 * Turns Retrofit responses and raw API strings into short user-facing text, and classifies message
 * and payment-status strings. friendlyMessage picks the first non-blank text from a parsed
 * ApiResponse body, then the JSON error body, then the caller's fallback. showSmsSendUserFeedback
 * builds on it to show the result. apiBizMessage cleans a message through
 * compactDecimalNoiseInMessage. Every member is a stateless static helper, so they can be called
 * in any order.
 */
package com.elrevan.api

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonParser
import com.elrevan.R
import java.util.Locale
import retrofit2.Response

/**
 * 将接口/网络异常转为用户可读、不带底层细节的提示。
 */
object FriendlyError {

    /**
     * Both network helpers only resolve string resources, so any Context able to load app
     * resources works.
     */
    @JvmStatic
    fun networkError(context: Context): String =
        context.getString(R.string.friendly_network_error)

    @JvmStatic
    fun devServerUnreachable(context: Context): String =
        context.getString(R.string.friendly_dev_server_unreachable)

    /** 从 Retrofit 响应中取可展示的 message，失败时用 fallback */
    @JvmStatic
    fun friendlyMessage(res: Response<*>, fallback: String): String {
        // A successful body is checked first, and a body that is not an ApiResponse, or has a
        // blank message, falls through to the error body.
        val body = res.body()
        if (body is ApiResponse<*>) {
            val m = body.message?.trim()
            if (!m.isNullOrEmpty()) return m
        }
        // Reading the error body consumes it, so later code holding the same Response cannot read
        // that text again.
        val errStr = res.errorBody()?.string()
        if (errStr != null) {
            try {
                // Text that is not a JSON object throws, and the exception is swallowed so the
                // fallback is used. Only a primitive "message" counts, e.g. {"message":" Too many
                // "} yields "Too many".
                val obj = JsonParser().parse(errStr).asJsonObject
                val m = obj.get("message")?.takeIf { it.isJsonPrimitive }?.asString?.trim()
                if (!m.isNullOrEmpty()) return m
            } catch (_: Exception) {
                // ignore
            }
        }
        return fallback
    }

    /**
     * 短信发码接口失败时统一展示；429 时优先用显示 8 秒的 Snackbar，否则用 Toast。
     */
    @JvmStatic
    fun showSmsSendUserFeedback(activity: Activity, res: Response<*>, fallback: String) {
        // Blank results fall back to the untrimmed fallback string.
        val msg = friendlyMessage(res, fallback).trim().ifEmpty { fallback }
        val root = activity.findViewById<View>(android.R.id.content)
        // Only HTTP 429 with a content view uses a Snackbar, and setDuration(8000) overrides
        // LENGTH_LONG.
        if (res.code() == 429 && root != null) {
            try {
                Snackbar.make(root, msg, Snackbar.LENGTH_LONG)
                    .setDuration(8000)
                    .show()
                // Returning here skips the Toast; if creating or showing the Snackbar throws, the
                // code reaches the Toast instead.
                return
            } catch (_: Throwable) {
                // fall through to Toast
            }
        }
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * 展示用：把消息中的长小数收紧到最多两位，并去掉末尾多余的 0。
     */
    @JvmStatic
    fun compactDecimalNoiseInMessage(msg: String): String {
        // Each decimal is rounded to two places and stripped of trailing zeros, e.g. "1.777777" to
        // "1.78", "2.500" to "2.5", "3.0001" to "3".
        return msg.replace(Regex("\\d+\\.\\d+")) { m ->
            val d = m.value.toDoubleOrNull() ?: return@replace m.value
            String.format(Locale.US, "%.2f", d).trimEnd('0').trimEnd('.')
        }
    }

    /**
     * 将分析次数（可能为小数）格式化为界面短文案：整数或最多两位小数，避免出现 1.777777 等。
     */
    @JvmStatic
    fun formatAnalysisTimesAmount(value: Double): String {
        // Rounds to cents first, e.g. 1.777777 becomes 1.78 and 2.999 becomes 3.0, which prints as
        // "3".
        val r = kotlin.math.round(value * 100.0) / 100.0
        val l = r.toLong()
        return if (kotlin.math.abs(r - l) < 1e-6) {
            l.toString()
        } else {
            // Zeros are not trimmed here, so 2.5 prints as "2.50".
            String.format(Locale.US, "%.2f", r)
        }
    }

    /**
     * 分析次数不足（余额不足）：按中文文案与英文关键词识别。
     */
    @JvmStatic
    fun isInsufficientAnalysisTimesMessage(msg: String): Boolean {
        val s = msg.trim()
        // Chinese phrases match as substrings before any lowercasing.
        if (s.contains("剩余次数不足") || s.contains("分析次数不足") || s.contains("次數不足")) return true
        val l = s.lowercase(Locale.ROOT)
        // English needs "insufficient" plus one keyword, e.g. "Insufficient balance" is true but
        // "Insufficient permissions" is false.
        if (l.contains("balance") || l.contains("credit") || l.contains("remaining") || l.contains("quota") || l.contains("times")) {
            if (l.contains("insufficient")) return true
        }
        // This branch accepts fewer keywords than the one above, so "not enough times" is false.
        if (l.contains("not enough") && (l.contains("credit") || l.contains("balance") || l.contains("quota"))) return true
        return false
    }

    /**
     * 支付订单状态（中文或英文）：显示为跟随语言的「待支付 / 已支付」，未知状态原样返回。
     */
    @JvmStatic
    fun localizedPaymentOrderStatus(context: Context, raw: String?): String {
        val s = raw?.trim().orEmpty()
        // Null or blank input gives an empty string, not a resource.
        if (s.isEmpty()) return ""
        // Chinese literals must match exactly and English is case-insensitive. Unknown values come
        // back trimmed, e.g. " Refunded " gives "Refunded".
        return when {
            s == "待支付" -> context.getString(R.string.order_status_pending)
            s == "已支付" -> context.getString(R.string.order_status_completed)
            else -> when (s.lowercase(Locale.ENGLISH)) {
                "pending", "unpaid" -> context.getString(R.string.order_status_pending)
                "completed", "paid" -> context.getString(R.string.order_status_completed)
                else -> s
            }
        }
    }

    /**
     * 按接口原始状态判断「待支付」。
     */
    @JvmStatic
    fun isPaymentOrderUnpaid(raw: String?): Boolean {
        // Null or blank gives false. The accepted words match the pending branch of
        // localizedPaymentOrderStatus.
        val s = raw?.trim().orEmpty()
        if (s == "待支付") return true
        val l = s.lowercase(Locale.ENGLISH)
        return l == "pending" || l == "unpaid"
    }

    /**
     * 按接口原始状态判断「已支付」（与 [isPaymentOrderUnpaid] 互补；空/未知为 false）。
     */
    @JvmStatic
    fun isPaymentOrderPaid(raw: String?): Boolean {
        val s = raw?.trim().orEmpty()
        if (s == "已支付") return true
        val l = s.lowercase(Locale.ENGLISH)
        return l == "paid" || l == "completed"
    }

    /**
     * 接口业务提示（如密码错误）：去掉首尾空白、收紧长小数后原样展示；为空时用通用失败文案。
     */
    @JvmStatic
    fun apiBizMessage(context: Context, msg: String): String =
        msg.trim().takeIf { it.isNotEmpty() }?.let { compactDecimalNoiseInMessage(it) }
            ?: context.getString(R.string.operation_failed)
}
