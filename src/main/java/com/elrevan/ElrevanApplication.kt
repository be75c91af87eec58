/*
 * Pins the process to Simplified Chinese and owns a lazily created WeChat SDK handle.
 * attachBaseContext and onCreate force zh-CN before any activity starts, and onCreate stores the
 * application context in the companion. The WeChat handle is created only through
 * ensureWeChatSdkInitialized, which needs that context and recorded privacy consent, then
 * registers the app and re-registers on a refresh broadcast. Pay results reach the single callback
 * most recently set.
 */
package com.elrevan

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.elrevan.util.PrivacyConsentHelper

import java.util.Locale

class ElrevanApplication : Application() {

    /**
     * Set only by initWeChatSdk, so it stays null until consent-driven initialization and
     * onTerminate then unregisters nothing.
     */
    private var wxAppRegisterReceiver: BroadcastReceiver? = null

    override fun attachBaseContext(base: Context) {
        val locale = Locale.SIMPLIFIED_CHINESE
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        // Resources resolved through this wrapped context use Simplified Chinese whatever the
        // system language is.
        super.attachBaseContext(base.createConfigurationContext(config))
    }

    override fun onCreate() {
        super.onCreate()
        // ensureWeChatSdkInitialized returns early while this is still null.
        appContext = applicationContext
        AppCompatDelegate.setApplicationLocales(
            LocaleListCompat.forLanguageTags("zh-CN")
        )
        // 微信 SDK 延后到用户同意隐私政策后初始化
    }

    override fun onTerminate() {
        wxAppRegisterReceiver?.let { unregisterReceiver(it) }
        super.onTerminate()
    }

    private fun initWeChatSdk() {
        // Prevents a second handle and a second receiver.
        if (wxApi != null) return
        wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true)
        wxApi?.registerApp(WECHAT_APP_ID)
        val filter = IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        wxAppRegisterReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                wxApi?.registerApp(WECHAT_APP_ID)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxAppRegisterReceiver, filter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(wxAppRegisterReceiver, filter)
        }
    }

    companion object {
        @Volatile
        @JvmStatic
        var appContext: Context? = null

        /** 微信 AppID */
        const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

        private var wxApi: IWXAPI? = null

        /** 首次调用将在用户已同意隐私政策时初始化微信 SDK */
        @JvmStatic
        @Synchronized
        fun ensureWeChatSdkInitialized() {
            val ctx = appContext ?: return
            if (!PrivacyConsentHelper.isAgreed(ctx)) return
            if (wxApi != null) return
            (ctx.applicationContext as? ElrevanApplication)?.initWeChatSdk()
        }

        fun wxApi(): IWXAPI? {
            ensureWeChatSdkInitialized()
            return wxApi
        }

        /** 微信支付结果回调 */
        private var wxPayRespCallback: ((Int) -> Unit)? = null

        /**
         * Only one callback is held: a new one replaces the old, and null clears it.
         */
        fun setWxPayRespCallback(callback: ((Int) -> Unit)?) {
            wxPayRespCallback = callback
        }

        internal fun onWxPayResp(errCode: Int) {
            wxPayRespCallback?.invoke(errCode)
        }
    }
}
