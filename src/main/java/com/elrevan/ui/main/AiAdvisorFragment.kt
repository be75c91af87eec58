/*
 * Hosts the AI advisor chat screen. onViewCreated sends users without a positive user id to
 * LoginActivity. Otherwise it bundles the layout's views into an AiAdvisorScreenHelper tied to the
 * view lifecycle scope, attaches it, keeps it in screen and loads the personality mode from
 * config; onDestroyView later detaches and drops it. onResume and onPause report page enter and
 * leave, titled by the helper's current personalityMode. A failure while building the screen is
 * logged and shown as a long toast instead of crashing.
 */
package com.elrevan.ui.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.elrevan.R
import com.elrevan.api.TrackingHelper
import com.elrevan.ui.advisor.AiAdvisorHistoryActivity
import com.elrevan.ui.advisor.AiAdvisorScreenHelper
import com.elrevan.ui.login.LoginActivity
import com.elrevan.ui.util.AuthGuard

class AiAdvisorFragment : Fragment() {
    /**
     * Non-null only from a successful attach until onDestroyView. The tracking calls read it and
     * fall back to the advisor title when it is null.
     */
    private var screen: AiAdvisorScreenHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_ai_advisor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An id of zero or below counts as logged out. The helper is never built, so screen stays
        // null, and this fragment remains underneath the login screen.
        if (AuthGuard.loggedInUserId(requireContext()) <= 0) {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            return
        }

        try {
            val prefs = AiAdvisorScreenHelper.prefs(requireContext())
            // Using the view lifecycle scope cancels the helper's coroutines when the view is
            // destroyed, even if the fragment itself lives on.
            val helper = AiAdvisorScreenHelper(
                context = requireContext(),
                scope = viewLifecycleOwner.lifecycleScope,
                views = AiAdvisorScreenHelper.Views(
                    quotaTv = view.findViewById<TextView>(R.id.ai_advisor_quota),
                    subjectLabel = view.findViewById<TextView>(R.id.ai_advisor_subject_label),
                    subjectHint = view.findViewById<TextView>(R.id.ai_advisor_subject_hint),
                    subjectSpinner = view.findViewById<Spinner>(R.id.ai_advisor_subject_spinner),
                    subjectBanner = view.findViewById<TextView>(R.id.ai_advisor_subject_banner),
                    goPaipan = view.findViewById<TextView>(R.id.ai_advisor_go_paipan),
                    quickHeader = view.findViewById<View>(R.id.ai_advisor_quick_header),
                    quickToggle = view.findViewById<TextView>(R.id.ai_advisor_quick_toggle),
                    chips = view.findViewById<LinearLayout>(R.id.ai_advisor_quick_chips),
                    emptyHint = view.findViewById<TextView>(R.id.ai_advisor_empty_hint),
                    messagesRv = view.findViewById<RecyclerView>(R.id.ai_advisor_messages),
                    input = view.findViewById<EditText>(R.id.ai_advisor_input),
                    sendBtn = view.findViewById<Button>(R.id.ai_advisor_send),
                ),
                prefs = prefs,
            )
            helper.attach()
            // Set only after attach returns, so a failing attach leaves nothing to detach. If
            // loading the mode fails, screen is already set and is still detached later.
            screen = helper
            helper.loadPersonalityModeFromConfig()

            view.findViewById<View>(R.id.ai_advisor_history_link).setOnClickListener {
                TrackingHelper.trackAction(
                    requireContext(),
                    "/pages/ai-advisor/ai-advisor",
                    "点击按钮",
                    "历史问答",
                )
                startActivity(
                    Intent(requireActivity(), AiAdvisorHistoryActivity::class.java),
                )
            }
        } catch (error: Exception) {
            // Covers view lookups, helper setup, attach, mode loading and listener wiring; the
            // inflated view stays as it is.
            Log.e("AiAdvisorFragment", "onViewCreated failed", error)
            Toast.makeText(
                requireContext(),
                R.string.ai_advisor_page_load_failed,
                Toast.LENGTH_LONG,
            ).show()
        }
    }

    override fun onResume() {
        super.onResume()
        TrackingHelper.trackPageEnter(
            requireContext(),
            "/pages/ai-advisor/ai-advisor",
            if (screen?.personalityMode == true) "自我探索" else "命理顾问",
        )
    }

    override fun onDestroyView() {
        // Detached before the view hierarchy goes away, and cleared so the fragment keeps no
        // destroyed views.
        screen?.detach()
        screen = null
        super.onDestroyView()
    }

    override fun onPause() {
        TrackingHelper.trackPageLeave(
            requireContext(),
            "/pages/ai-advisor/ai-advisor",
            if (screen?.personalityMode == true) "自我探索" else "命理顾问",
        )
        super.onPause()
    }
}
