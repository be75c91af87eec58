package com.elrevan

import android.content.Context

/**
 * 万年历、排盘、AI 解盘等 API 固定请求 zh-CN，不跟随手机系统语言。
 */
object AppLang {

    fun isEnglishPreferred(context: Context): Boolean = false

    fun apiLangOrNull(context: Context): String? = null

    /** 万年历等：锁定简体中文 */
    fun divinationRequestLang(context: Context): String = "zh-CN"

    /** 始终返回 false：AI 解盘引导语不使用非中文 */
    fun preferNonHanAnalysisGuide(context: Context): Boolean = false

    /** AI 解盘等：锁定简体中文 */
    fun analysisRequestLang(context: Context): String = divinationRequestLang(context)
}
