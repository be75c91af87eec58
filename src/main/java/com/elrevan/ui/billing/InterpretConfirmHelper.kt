/*
 * Turns a deduct-preview payload into a DeductPreviewParsed and picks the localized confirm-dialog
 * text from it. parseDeductPreviewData reads the payload through the private read helpers. Each
 * helper accepts a Gson JsonObject or a Map and falls back to a per-field default.
 * divinationConfirmMessage and liurenInterpretConfirmMessage then check membership first, then a
 * positive free quota, and only then format a paid message with the amounts.
 */
package com.elrevan.ui.billing

import android.content.Context
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.FriendlyError

/**
 * 付费解读确认框「提示文案」选择逻辑。
 */
object InterpretConfirmHelper {

    /** 从扣费预览的 data 中解析，容错 null / JsonObject / Map 结构 */
    fun parseDeductPreviewData(data: Any?): DeductPreviewParsed {
        if (data == null) {
            // A null payload means balance 0.0, a deduct of 1.0, not a member and no free quota,
            // so divinationConfirmMessage falls through to the paid text.
            return DeductPreviewParsed(balance = 0.0, deduct = 1.0, isMember = false, freeQuotaRemaining = 0)
        }
        val balance = readDoubleField(data, "remainingBalance", 0.0)
        val deduct = readDoubleField(data, "deductAmount", 1.0)
        val isMember = readBoolField(data, "isMember", false)
        val freeQuota = readIntField(data, "freeQuotaRemaining", 0)
        return DeductPreviewParsed(balance, deduct, isMember, freeQuota)
    }

    /** 起卦确认文案：会员 / 免费额度优先，再落到常规扣费 */
    fun divinationConfirmMessage(ctx: Context, preview: DeductPreviewParsed): String {
        // Member wins even when free quota remains; e.g. isMember=false with freeQuotaRemaining=2
        // gives the free message with 2.
        if (preview.isMember) return ctx.getString(R.string.divination_confirm_member_msg)
        if (preview.freeQuotaRemaining > 0) {
            return ctx.getString(R.string.divination_confirm_free_msg, preview.freeQuotaRemaining)
        }
        return ctx.getString(
            R.string.divination_confirm_pay_msg,
            FriendlyError.formatAnalysisTimesAmount(preview.balance),
            FriendlyError.formatAnalysisTimesAmount(preview.deduct),
        )
    }

    /**
     * 大六壬 AI 解读确认文案。
     * 会员 / 免费额度优先，再落到常规扣费。
     */
    fun liurenInterpretConfirmMessage(
        ctx: Context,
        freeRemaining: Int,
        cost: Double,
        isMember: Boolean = false,
    ): String {
        if (isMember) {
            return ctx.getString(R.string.liuren_ai_confirm_member_msg)
        }
        if (freeRemaining > 0) {
            return ctx.getString(R.string.liuren_ai_confirm_free_msg, freeRemaining)
        }
        return ctx.getString(
            R.string.liuren_ai_confirm_message,
            FriendlyError.formatAnalysisTimesAmount(cost),
        )
    }

    private fun readDoubleField(data: Any, key: String, defaultVal: Double): Double {
        when (data) {
            is JsonObject -> {
                // A missing key gives the default; a present element goes through Gson's asDouble.
                val e = data.get(key) ?: return defaultVal
                return e.asDouble
            }
            is Map<*, *> -> {
                val v = data[key] ?: return defaultVal
                // Numbers convert directly and numeric strings are parsed, e.g. "3.5" gives 3.5
                // while "abc" gives defaultVal.
                return when (v) {
                    is Number -> v.toDouble()
                    is String -> v.toDoubleOrNull() ?: defaultVal
                    else -> defaultVal
                }
            }
        }
        // Any payload that is neither JsonObject nor Map yields the default.
        return defaultVal
    }

    private fun readBoolField(data: Any, key: String, defaultVal: Boolean): Boolean {
        when (data) {
            is JsonObject -> {
                val e = data.get(key) ?: return defaultVal
                return e.asBoolean
            }
            is Map<*, *> -> {
                val v = data[key] ?: return defaultVal
                // Only a real Boolean counts; the string "true" in a Map gives defaultVal.
                return when (v) {
                    is Boolean -> v
                    else -> defaultVal
                }
            }
        }
        return defaultVal
    }

    private fun readIntField(data: Any, key: String, defaultVal: Int): Int {
        when (data) {
            is JsonObject -> {
                val e = data.get(key) ?: return defaultVal
                return e.asInt
            }
            is Map<*, *> -> {
                val v = data[key] ?: return defaultVal
                return when (v) {
                    is Number -> v.toInt()
                    is String -> v.toIntOrNull() ?: defaultVal
                    else -> defaultVal
                }
            }
        }
        return defaultVal
    }
}
