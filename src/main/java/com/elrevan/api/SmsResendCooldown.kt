/*
 * Keeps the SMS resend cooldown for the process. refreshIfNeeded runs on the IO dispatcher under a
 * mutex and fetches app config only on its first completed call. It stores a clamped interval and
 * marks the value loaded even when the fetch fails, then returns cooldownMillis. Before that first
 * load, cooldownMillis reports the 60-second default as 61000 ms.
 */
package com.elrevan.api

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 短信验证码「重新发送」倒计时：默认 60 秒，可从 [ApiService.getAppConfig] 的 `smsResendIntervalSeconds` 读取。
 */
object SmsResendCooldown {
    /**
     * Serialises concurrent first callers so only one config request is made.
     */
    private val mutex = Mutex()
    /**
     * Volatile so cooldownMillis, which takes no lock, sees values written inside refreshIfNeeded.
     */
    @Volatile private var loaded = false
    @Volatile private var intervalSec: Int = 60

    /** 与 [refreshIfNeeded] 返回值一致：间隔秒数 + 1 秒，换算为毫秒。 */
    fun cooldownMillis(): Long = (intervalSec.coerceIn(1, 86400) + 1) * 1000L

    suspend fun refreshIfNeeded(context: Context): Long = withContext(Dispatchers.IO) {
        mutex.withLock {
            if (!loaded) {
                try {
                    val res = ApiClient.api.getAppConfig(null)
                    if (res.isSuccessful) {
                        val body = res.body()
                        if (body != null && body.success) {
                            val d = body.data
                            if (d != null && d.has("smsResendIntervalSeconds")) {
                                val el = d.get("smsResendIntervalSeconds")
                                if (el != null && el.isJsonPrimitive && el.asJsonPrimitive.isNumber) {
                                    val n = el.asJsonPrimitive.asInt
                                    if (n > 0) {
                                        // Configured values are clamped, e.g. 10 becomes 30,
                                        // giving 31000 ms. Zero or negative values keep the
                                        // current interval.
                                        intervalSec = n.coerceIn(30, 86_400)
                                    }
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                    // 网络失败时沿用默认 60 秒
                }
                // Set even after an exception or unusable config, so the default is kept and no
                // retry happens.
                loaded = true
            }
            cooldownMillis()
        }
    }
}
