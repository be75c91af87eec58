/*
 * Chooses the backend root and environment label from one private switch. Because useLocalBackend
 * is fixed to false, getEnv reports production and getApiBaseUrl returns the system property if
 * set, otherwise the built-in production root. The local branch would pick an emulator host alias
 * or a LAN host on port 3000.
 */
package com.elrevan

import android.os.Build

object Env {
    const val ENV_DEVELOPMENT = "development"
    const val ENV_PRODUCTION = "production"

    /** 系统属性：指向本机的后端根地址（如 http://127.0.0.1:3000），未设置时用正式地址 */
    const val API_BASE_URL_PROPERTY = "elrevan.apiBaseUrl"

    @JvmStatic
    fun getEnv(): String = if (useLocalBackend) ENV_DEVELOPMENT else ENV_PRODUCTION

    private fun devServerHostReal(): String = "192.168.3.40".trim().ifEmpty { "192.168.3.40" }

    /** API 根地址（不含 /api），useLocalBackend 控制是否走本地；系统属性 elrevan.apiBaseUrl 可指向本机 */
    @JvmStatic
    fun getApiBaseUrl(): String {
        if (!useLocalBackend) return System.getProperty(API_BASE_URL_PROPERTY) ?: "https://www.app-backend.example"
        // Emulators and physical devices need different hosts to reach the development machine,
        // decided by isEmulator's build-property checks.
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

    /**
     * Also drives getEnv, and through it ApiClient's timeout and logging level.
     */
    private val useLocalBackend: Boolean
        get() = false
}
