package com.elrevan.util

import android.content.Context

/**
 * 隐私政策同意状态：记录在 "elrevan" 偏好文件中。
 * 同意之前不追踪、不初始化微信 SDK；退出登录与注销账号时保留。
 */
object PrivacyConsentHelper {

    private const val PREFS_NAME = "elrevan"
    private const val KEY_PRIVACY_AGREED = "privacy_agreed"

    fun isAgreed(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PRIVACY_AGREED, false)

    fun setAgreed(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_PRIVACY_AGREED, true)
            .apply()
    }

    /** 清空 "elrevan" 中的账号数据（登录态、记住的账号等），只恢复隐私同意状态。 */
    fun clearAccountPrefsButKeepConsent(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val agreed = prefs.getBoolean(KEY_PRIVACY_AGREED, false)
        // clear() runs before the puts of the same editor, so the consent flag survives.
        prefs.edit()
            .clear()
            .putBoolean(KEY_PRIVACY_AGREED, agreed)
            .apply()
    }
}
