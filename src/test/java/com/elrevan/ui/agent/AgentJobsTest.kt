/*
 * Runs the agent program from the My tab. It checks the apply form's validation and submits an
 * application, then approves it through a test-only backend endpoint. It then reopens the agent
 * screen to check the approved view: the invite code, the loaded stats and the copy action.
 */
package com.elrevan.ui.agent

import android.view.View
import android.widget.TextView
import com.elrevan.R
import com.elrevan.testing.AppDriver.app
import com.elrevan.testing.AppDriver.click
import com.elrevan.testing.AppDriver.follow
import com.elrevan.testing.AppDriver.idle
import com.elrevan.testing.AppDriver.latestToast
import com.elrevan.testing.AppDriver.startLoggedIn
import com.elrevan.testing.AppDriver.type
import com.elrevan.testing.AppDriver.view
import com.elrevan.testing.AppDriver.waitUntil
import com.elrevan.testing.Backend
import com.elrevan.testing.AppDriver.selectTab
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The agent program, reached from the My tab. */
@RunWith(RobolectricTestRunner::class)
class AgentJobsTest {

    /**
     * Strings come from the application context, so they can be read before any agent screen
     * exists.
     */
    private fun str(id: Int) = app.getString(id)

    @Test
    fun agent_program() {
        val user = Backend.newUser()
        val main = startLoggedIn(user)
        main.selectTab(R.string.tab_my)
        main.click(R.id.my_agent)
        val agent = follow(AgentActivity::class.java)
        waitUntil("apply form") { agent.view<View>(R.id.agent_section_apply).visibility == View.VISIBLE }
        // An empty form is refused on the spot, and the real name is the field reported.
        agent.click(R.id.agent_btn_submit)
        assertEquals(str(R.string.agent_real_name_required), latestToast())
        agent.type(R.id.agent_et_real_name, "李四")
        agent.type(R.id.agent_et_phone, "13700000000")
        agent.type(R.id.agent_et_note, "朋友圈推广")
        agent.click(R.id.agent_btn_submit)
        // After submitting, the screen shows the pending status text.
        waitUntil("application") { agent.view<TextView>(R.id.agent_tv_apply_status).text == str(R.string.agent_status_pending) }

        // Someone at the service desk approves it; the agent view then shows the invite code and stats.
        val code = Backend.call("POST", "/__test/agents/${user.id}/approve").getAsJsonObject("data").get("inviteCode").asString
        // The agent screen is opened again so it loads the approved state from the backend.
        main.click(R.id.my_agent)
        val approved = follow(AgentActivity::class.java)
        waitUntil("agent view") { approved.view<TextView>(R.id.agent_tv_invite_code).text.toString() == code }
        // The stats are loaded once their body no longer shows the loading placeholder.
        waitUntil("stats") { approved.view<TextView>(R.id.agent_tv_stats_body).text.toString() != str(R.string.loading) }
        approved.click(R.id.agent_btn_copy_invite_code)
        assertEquals(str(R.string.agent_invite_code_copied), latestToast())
    }
}
