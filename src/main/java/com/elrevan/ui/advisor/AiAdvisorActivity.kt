/*
 * Hosts the AI advisor screen. onCreate exits early when the auth guard redirects to login;
 * otherwise it inflates the layout and gathers the views into a Views bundle. It hands that
 * bundle, lifecycleScope and prefs to AiAdvisorScreenHelper, calling attach before
 * loadPersonalityModeFromConfig. Page enter and leave events are tracked under a label chosen by
 * the helper's personalityMode. onDestroy detaches and releases the helper before calling super.
 */
package com.elrevan.ui.advisor

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.elrevan.R
import com.elrevan.api.TrackingHelper
import com.elrevan.ui.util.AuthGuard

class AiAdvisorActivity : AppCompatActivity() {

    /**
     * Null before setup, after destroy, and for good when the login redirect fired.
     */
    private var screen: AiAdvisorScreenHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves screen null; onDestroy's safe calls then record the leave event
        // with the 命理顾问 label.
        if (AuthGuard.redirectToLoginIfNeeded(this)) return
        val prefs = AiAdvisorScreenHelper.prefs(this)
        setContentView(R.layout.fragment_ai_advisor)

        val vw = AiAdvisorScreenHelper.Views(
            quotaTv = findViewById(R.id.ai_advisor_quota),
            subjectLabel = findViewById(R.id.ai_advisor_subject_label),
            subjectHint = findViewById(R.id.ai_advisor_subject_hint),
            subjectSpinner = findViewById(R.id.ai_advisor_subject_spinner),
            subjectBanner = findViewById(R.id.ai_advisor_subject_banner),
            goPaipan = findViewById(R.id.ai_advisor_go_paipan),
            quickHeader = findViewById(R.id.ai_advisor_quick_header),
            quickToggle = findViewById(R.id.ai_advisor_quick_toggle),
            chips = findViewById(R.id.ai_advisor_quick_chips),
            emptyHint = findViewById(R.id.ai_advisor_empty_hint),
            messagesRv = findViewById(R.id.ai_advisor_messages),
            input = findViewById(R.id.ai_advisor_input),
            sendBtn = findViewById(R.id.ai_advisor_send),
        )

        // attach runs before the mode is loaded from config, and both run before the history link
        // and tracking are set up.
        screen = AiAdvisorScreenHelper(
            context = this,
            scope = lifecycleScope,
            views = vw,
            prefs = prefs,
        ).also { it.attach() }.also { it.loadPersonalityModeFromConfig() }

        findViewById<View>(R.id.ai_advisor_history_link).setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/ai-advisor/ai-advisor", "点击按钮", "历史问答")
            startActivity(Intent(this, AiAdvisorHistoryActivity::class.java))
        }

        // Read after the config load, so the enter event reflects the loaded mode.
        val personalityMode = screen?.personalityMode == true
        TrackingHelper.trackPageEnter(
            this,
            "/pages/ai-advisor/ai-advisor",
            if (personalityMode) "自我探索" else "命理顾问",
        )
    }

    override fun onDestroy() {
        // Captured before detach and nulling, so the leave label uses the same source as the enter
        // label.
        val mode = screen?.personalityMode == true
        screen?.detach()
        screen = null
        TrackingHelper.trackPageLeave(
            this,
            "/pages/ai-advisor/ai-advisor",
            if (mode) "自我探索" else "命理顾问",
        )
        super.onDestroy()
    }
}
