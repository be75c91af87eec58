/*
 * Shows the privacy policy in a WebView and lets the user reach login only after agreeing. Invite
 * data from the launch intent and from later intents is handed to PendingInviteStore, so it
 * outlives this screen. When consent is already recorded, or once the user agrees and it gets
 * recorded, LoginActivity opens in a fresh task. Disagreeing finishes every activity with this
 * task's affinity.
 */
package com.elrevan.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R
import com.elrevan.data.PendingInviteStore
import com.elrevan.ui.web.PrivacyPolicyWebLoader
import com.elrevan.util.PrivacyConsentHelper

/**
 * 登录前隐私前置同意页。
 *
 * 用户同意之前不进入后续页面。
 */
class PrivacyConsentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved before the consent check so that an invite is kept even when this screen forwards
        // at once.
        PendingInviteStore.saveFromIntent(this, intent)

        // 已同意后不再展示隐私页，直接进入登录页。
        if (PrivacyConsentHelper.isAgreed(this)) {
            goToNext()
            finish()
            return
        }

        setContentView(R.layout.activity_privacy_consent)
        // Dropping the not-focusable flag and focusing the decor view lets this window take touch
        // focus and key input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window.decorView.isFocusableInTouchMode = true
        window.decorView.requestFocus()
        PrivacyPolicyWebLoader.loadInto(findViewById<WebView>(R.id.privacy_policy_web), this)

        // 不同意时直接结束应用。
        findViewById<Button>(R.id.privacy_consent_disagree).setOnClickListener {
            finishAffinity()
        }

        // 同意后记录同意状态，并进入登录页。
        findViewById<Button>(R.id.privacy_consent_agree).setOnClickListener {
            PrivacyConsentHelper.setAgreed(this)
            goToNext()
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaced so that getIntent returns this newest intent.
        setIntent(intent)
        PendingInviteStore.saveFromIntent(this, intent)
    }

    private fun goToNext() {
        startActivity(
            Intent(this, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            },
        )
    }
}
