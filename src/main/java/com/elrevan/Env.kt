package com.elrevan

import android.os.Build

object Env {
    const val ENV_DEVELOPMENT = "development"
    const val ENV_PRODUCTION = "production"

    @JvmStatic
    fun getEnv(): String = if (useLocalBackend) ENV_DEVELOPMENT else ENV_PRODUCTION

    private fun devServerHostReal(): String = "192.168.3.40".trim().ifEmpty { "192.168.3.40" }

    /** API 根地址（不含 /api），useLocalBackend 控制是否走本地 */
    @JvmStatic
    fun getApiBaseUrl(): String {
        if (!useLocalBackend) return "https://www.app-backend.example"
        val host = if (isEmulator()) "10.0.2.2" else devServerHostReal()
        return "http://$host:3000"
    }

    /**
     * 模拟器检测：模拟器需要用 10.0.2.2 访问宿主机
     */
    private fun isEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("sdk_gphone") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") ||
                "google_sdk" == Build.PRODUCT ||
                Build.PRODUCT.contains("sdk_gphone")
    }

    /** REST 前缀 /api */
    @JvmStatic
    fun getApiPrefix(): String = "${getApiBaseUrl()}/api"

    private val useLocalBackend: Boolean
        get() = false
}
