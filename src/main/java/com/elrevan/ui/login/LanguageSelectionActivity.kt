/*
 * Passes the user on from the language step. onCreate at once starts LoginActivity, or
 * MainActivity when the from-settings extra is true, then finishes without ever setting a layout.
 * chooseAndGo first stores a locale tag in the elrevan preferences, applies it through AppCompat,
 * and then takes the same route. onDestroy reports a page leave only while trackingActive is true.
 */
package com.elrevan.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.elrevan.api.TrackingHelper
import com.elrevan.ui.main.MainActivity

/**
 * 语言选择：记录中文简/繁或英文（`zh-CN` / `zh-TW` / `en`）并应用界面语言，
 * 随后进入登录页，或在从设置进入时返回主界面。
 */
class LanguageSelectionActivity : AppCompatActivity() {

    private var trackingActive: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startLoginOrMain()
        finish()
    }

    private fun chooseAndGo(localeTag: String) {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .edit()
            .putString(KEY_APP_LANG, localeTag)
            .apply()
        try {
            // A tag such as zh-TW becomes a one-entry locale list, which AppCompat applies to the
            // whole app and which may recreate running activities.
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(localeTag))
        } catch (_: Exception) {
            // Failure to switch the locale is ignored; the choice is still saved.
        }
        startLoginOrMain()
        finish()
    }

    private fun startLoginOrMain() {
        val next = if (intent.getBooleanExtra(EXTRA_FROM_SETTINGS, false)) {
            MainActivity::class.java
        } else {
            LoginActivity::class.java
        }
        startActivity(
            Intent(this, next).apply {
                // Clearing the task means Back from the next screen leaves the app instead of
                // coming back here.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            },
        )
    }

    override fun onDestroy() {
        if (trackingActive) {
            TrackingHelper.trackPageLeave(this, "/pages/language/language", "选择语言")
            // Reset so that each time tracking is enabled, the leave event is sent only once.
            trackingActive = false
        }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_FROM_SETTINGS: String = "from_settings"
        const val PREFS_NAME: String = "elrevan"
        const val KEY_APP_LANG: String = "app_lang"
    }
}
