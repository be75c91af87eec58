/*
 * Holds mutable state in a singleton shared by every caller in the process: the current profile,
 * chart JSON, birth info, chart id and two navigation flags, plus six values kept for returning to
 * a chart detail. clearSession resets everything, while the set and clear methods for the pending
 * group touch only those six fields.
 */
package com.elrevan.data

import com.google.gson.JsonObject

object AppState {
    // 当前排盘上下文
    var currentProfile: ProfileItem? = null
    var chartData: JsonObject? = null
    var birthInfo: BirthInfo? = null
    var chartId: Int? = null
    var fromPaipanToChart: Boolean = false
    var fromChartDetailToAnalysis: Boolean = false
    /** 排盘页待返回详情用数据 */
    var pendingChartDetailChartId: Int = 0
    var pendingChartDetailUserId: Int = 0
    var pendingChartDetailProfileName: String = ""
    var pendingChartDetailSolarDate: String = ""
    var pendingChartDetailLunarDate: String = ""
    var pendingChartDetailTime: String = ""

    /** 清空排盘/命盘会话引用 */
    fun clearSession() {
        currentProfile = null
        chartData = null
        birthInfo = null
        chartId = null
        fromPaipanToChart = false
        fromChartDetailToAnalysis = false
        // Also drops any pending chart-detail return, so a full clear leaves no return target.
        clearPendingChartDetailReturn()
    }

    fun clearPendingChartDetailReturn() {
        pendingChartDetailChartId = 0
        pendingChartDetailUserId = 0
        pendingChartDetailProfileName = ""
        pendingChartDetailSolarDate = ""
        pendingChartDetailLunarDate = ""
        pendingChartDetailTime = ""
    }

    /**
     * Writes all six fields together, so values from an earlier call never mix with new ones.
     */
    fun setPendingChartDetailReturn(chartId: Int, userId: Int, profileName: String, solarDate: String, lunarDate: String, time: String) {
        pendingChartDetailChartId = chartId
        pendingChartDetailUserId = userId
        pendingChartDetailProfileName = profileName
        pendingChartDetailSolarDate = solarDate
        pendingChartDetailLunarDate = lunarDate
        pendingChartDetailTime = time
    }

    /**
     * Most fields are nullable, except profileId and isLeapMonth.
     */
    data class ProfileItem(
        val profileId: Int,
        val name: String?,
        val gender: String?,
        val birthDate: String?,
        val birthTime: String?,
        val dateType: String?,
        val isLeapMonth: Boolean,
        val birthCountry: String?,
        val birthCity: String?,
        val relation: String?,
    )

    /**
     * Only date and time are non-null here.
     */
    data class BirthInfo(
        val name: String?,
        val date: String,
        val time: String,
        val gender: String?,
        val isLeapMonth: Boolean,
        val dateType: String?,
        val solar: String?,
        val lunar: String?,
    )
}
