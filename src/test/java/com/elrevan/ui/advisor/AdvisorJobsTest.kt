/*
 * Runs each AI advisor job end to end under Robolectric, so a maintainer can change the advisor
 * screens and see what breaks. Every test makes a fresh user and its profiles, charts and earlier
 * asks through direct backend calls. It then starts the app logged in and works the real screens,
 * checking both the views and what the backend holds afterwards. The private helpers split into
 * data builders (subject, ask) and view readers (rows, texts, text). The session store is cleared
 * before each test, because tests read its message list and its asking flag. Quota lines are built
 * from the app's own format strings, so the checks follow their wording rather than fixed text.
 */
package com.elrevan.ui.advisor

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elrevan.R
import com.elrevan.testing.AppDriver
import com.elrevan.testing.AppDriver.click
import com.elrevan.testing.AppDriver.idle
import com.elrevan.testing.AppDriver.type
import com.elrevan.testing.AppDriver.view
import com.elrevan.testing.AppDriver.waitUntil
import com.elrevan.testing.Backend
import com.elrevan.testing.Backend.json
import com.elrevan.testing.AppDriver.selectTab
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The advisor jobs (ask, history), each run from the app's start through its screens against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AdvisorJobsTest {

    /**
     * The session store outlives a single test in the same process, so clearing it first keeps an
     * earlier test's messages out of the empty-list checks below.
     */
    @Before
    fun freshSession() = AiAdvisorSessionStore.clearMessages()

    /** A profile made by the test's own calls, with a chart when [date] is given; returns the chart id (0 without). */
    private fun subject(u: Backend.User, name: String, relation: String, date: String?): Int {
        // The profile is always saved; a null date still needs a birth date for the profile, so a
        // fixed one is used and no chart is made for it.
        val pid = Backend.call("POST", "/api/profile/save", json("userId" to u.id, "name" to name, "gender" to "女",
            "birthDate" to (date ?: "1995-02-10"), "birthTime" to "08:00", "dateType" to "solar", "relation" to relation), u.token)
            .getAsJsonObject("data").get("profileId").asInt
        // Zero stands for "no chart", the same chart id the subjects test expects for a profile
        // without one.
        if (date == null) return 0
        // The chart is calculated on the backend first, and the save then reuses that
        // calculation's timeCorrection.timeIndex and data, so the saved chart matches what was
        // calculated.
        val chart = Backend.call("POST", "/api/chart/calculate", json("date" to date, "time" to "08:00", "gender" to "女",
            "dateType" to "solar"), u.token).getAsJsonObject("data")
        return Backend.call("POST", "/api/chart/save", json("profileId" to pid, "userId" to u.id, "time" to "08:00",
            "timeIndex" to chart.getAsJsonObject("timeCorrection").get("timeIndex").asInt, "chartData" to chart), u.token)
            .getAsJsonObject("data").get("chartId").asInt
    }

    /**
     * Asks through the backend directly, not the UI, to spend quota or fill the history before the
     * app starts; returns the raw response object.
     */
    private fun ask(u: Backend.User, chartId: Int, question: String) =
        Backend.call("POST", "/api/ai-advisor/ask", json("question" to question, "chartId" to chartId, "mode" to "prediction"), u.token)

    /**
     * A RecyclerView creates its row views only after measure and layout, so this forces a
     * 1080-wide pass up to 4000 tall to make the rows readable by index.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Collects the text of every TextView depth-first, including subclasses such as buttons and
     * edit fields; used on a dialog's decor view, whose layout ids the test does not rely on.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun ask_the_advisor_about_a_chart() {
        // Two profiles, one with a chart and one without, so the spinner offers a chartless
        // subject later.
        val u = Backend.newUser()
        subject(u, "林秀", "本人", "1990-05-21")
        subject(u, "林安", "弟弟", null)
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_ai_advisor)

        val spinner = main.view<Spinner>(R.id.ai_advisor_subject_spinner)
        val chips = main.view<ViewGroup>(R.id.ai_advisor_quick_chips)
        // The subjects, the quota line and the four quick chips load asynchronously; waiting for
        // all three keeps the checks off a half-built screen.
        waitUntil("subjects and quota") { spinner.adapter?.count == 2 && main.text(R.id.ai_advisor_quota).isNotEmpty() && chips.childCount == 4 }
        assertEquals(listOf("林秀（本人）", "林安（弟弟） — 无命盘"), (0 until 2).map { spinner.adapter.getItem(it) })
        assertEquals("当前命盘：林秀（本人）", main.text(R.id.ai_advisor_subject_banner))
        // The free-quota line for `left` free asks at 0.5 a paid ask with a balance of 3; a new
        // user starts with 3 free asks and a balance of 3.
        val freeLine = { left: Int -> main.getString(R.string.ai_advisor_quota_free_fmt, left.toString(), "0.5") +
            "（" + main.getString(R.string.ai_advisor_balance_suffix, "3") + "）" }
        assertEquals(freeLine(3), main.text(R.id.ai_advisor_quota))

        // Checked error: a one-character question is refused on the spot.
        main.type(R.id.ai_advisor_input, "运")
        // Refused locally: only a toast, and no message reaches the session store.
        main.click(R.id.ai_advisor_send)
        assertEquals(main.getString(R.string.ai_advisor_question_short), AppDriver.latestToast())
        assertTrue(AiAdvisorSessionStore.getMessages().isEmpty())

        // A quick chip fills the input with its question (the chip shows "category：question").
        assertEquals("事业：我今年的事业发展方向是什么？", (chips.getChildAt(0) as TextView).text.toString())
        // Tapping the chip puts only the part after the category into the input.
        chips.getChildAt(0).performClick()
        val question = "我今年的事业发展方向是什么？"
        assertEquals(question, main.text(R.id.ai_advisor_input))
        main.click(R.id.ai_advisor_send)
        // The input is cleared as soon as the question is sent.
        assertEquals("", main.text(R.id.ai_advisor_input))

        // The backend answers "pending"; the app polls the record until the answer is there.
        val messages = main.view<RecyclerView>(R.id.ai_advisor_messages)
        // A longer timeout because the answer arrives by polling; done once asking is over and the
        // list holds the question and the answer.
        waitUntil("the advisor's answer", 30_000) { !AiAdvisorSessionStore.isAsking && messages.adapter?.itemCount == 2 }
        val bubbles = messages.rows().map { it.findViewById<TextView>(R.id.ai_msg_bubble).text.toString() }
        assertEquals(question, bubbles[0])
        // The answer opens by quoting the question and names the chart's subject; the bubble text
        // doubles as the failure message.
        assertTrue(bubbles[1], bubbles[1].startsWith("关于「$question」") && "林秀" in bubbles[1])
        // One free ask spent: the line goes from 3 free to 2.
        waitUntil("quota after the ask") { main.text(R.id.ai_advisor_quota) == freeLine(2) }

        // A subject without a chart: no asking, and "go paipan" opens the paipan tab on that profile.
        spinner.setSelection(1)
        // Calling the listener directly runs the app's selection handling now instead of waiting
        // for the spinner to report the change.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1L)
        idle()
        assertEquals("林安（弟弟）还没有命盘，请先排盘", main.text(R.id.ai_advisor_subject_banner))
        assertFalse(main.view<View>(R.id.ai_advisor_send).isEnabled)
        main.click(R.id.ai_advisor_go_paipan)
        val tabs = main.view<TabLayout>(R.id.bottom_tabs)
        assertEquals(main.getString(R.string.tab_panpan), tabs.getTabAt(tabs.selectedTabPosition)!!.text)
        // The paipan form is filled with the chosen profile's name once that tab has loaded.
        waitUntil("paipan form") { main.findViewById<EditText>(R.id.index_name)?.text?.toString() == "林安" }
    }

    @Test
    fun too_few_times_opens_the_pay_dialog() {
        val u = Backend.newUser()
        val chartId = subject(u, "林秀", "本人", "1990-05-21")
        // The user's own earlier asks (3 free, then 0.5 a time from the balance of 3) use everything up.
        repeat(9) { assertTrue(ask(u, chartId, "第${it + 1}个问题是什么？").get("success").asBoolean) }
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_ai_advisor)
        // The balance-only line with price 0.5 and balance 0, the state left by those nine asks.
        val balanceLine = main.getString(R.string.ai_advisor_quota_balance_fmt, "0.5", "0")
        waitUntil("quota") { main.text(R.id.ai_advisor_quota) == balanceLine }

        val question = "今年适合换工作吗？"
        main.type(R.id.ai_advisor_input, question)
        main.click(R.id.ai_advisor_send)
        waitUntil("pay dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val texts = ShadowDialog.getLatestDialog().window!!.decorView.texts()
        assertTrue(texts.toString(), main.getString(R.string.analysis_times_insufficient_title) in texts)
        // The 402 answer's own message is the reason shown on top of the dialog.
        assertTrue(texts.toString(), "剩余次数不足，请购买次数" in texts)
        // The question stays in the input and nothing is recorded, so the user can send it again
        // after paying.
        assertEquals(question, main.text(R.id.ai_advisor_input))
        assertTrue(AiAdvisorSessionStore.getMessages().isEmpty())
    }

    @Test
    fun subjects_put_the_default_chart_first_and_keep_profiles_without_chart() {
        val u = Backend.newUser()
        val self = subject(u, "林秀", "本人", "1990-05-21")
        val mother = subject(u, "王芳", "母亲", "1965-09-03")
        subject(u, "周可", "朋友", null)
        // Makes the mother's chart the default, so the default-first rule moves it ahead of the
        // user's own chart.
        Backend.call("POST", "/api/user/default-chart", json("userId" to u.id, "chartId" to mother), u.token)
        val profiles = Backend.call("GET", "/api/profile/list?userId=${u.id}", token = u.token).getAsJsonArray("data")
        val bundled = Backend.call("GET", "/api/chart/list-bundled?userId=${u.id}", token = u.token).getAsJsonObject("data")
        // Builds the subject list from the profile list and the bundled chart groups, with "本人" as
        // the relation that marks the user.
        val subjects = AdvisorSubjects.buildAdvisorSubjects(profiles, bundled.getAsJsonArray("groups"), bundled.get("defaultChartId").asInt, "本人")
        // Order: the default chart, then the other charted profiles, then profiles without a
        // chart, which carry the " — 无命盘" suffix.
        assertEquals(listOf("王芳（母亲）", "林秀（本人）", "周可（朋友） — 无命盘"), subjects.map(AdvisorSubjects::subjectOptionLabel))
        assertEquals(listOf(mother, self, 0), subjects.map { it.chartId })
        // The remembered chart while it still exists, else the default chart, else the user's own chart.
        assertEquals(self, AdvisorSubjects.pickInitialChartId(subjects, mother, self))
        assertEquals(mother, AdvisorSubjects.pickInitialChartId(subjects, mother, 9999))
        assertEquals(self, AdvisorSubjects.pickInitialChartId(subjects, 0, 0))
    }

    @Test
    fun advisor_history_list_detail_and_delete() {
        val u = Backend.newUser()
        val chartId = subject(u, "林秀", "本人", "1990-05-21")
        ask(u, chartId, "我的事业运如何？")
        ask(u, chartId, "今年适合搬家吗？")
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_ai_advisor)
        main.click(R.id.ai_advisor_history_link)
        val history = AppDriver.follow(AiAdvisorHistoryActivity::class.java)
        val list = history.view<RecyclerView>(R.id.ai_history_list)
        waitUntil("history rows") { list.adapter?.itemCount == 2 }
        var rows = list.rows()
        // Newest record first: the second ask heads the list.
        assertEquals(listOf("今年适合搬家吗？", "我的事业运如何？"), rows.map { it.findViewById<TextView>(R.id.hist_question).text.toString() })
        assertEquals("林秀（本人）", rows[0].findViewById<TextView>(R.id.hist_subject).text.toString())

        // The detail shows the record's full answer; deleting it there reloads the list.
        rows[0].performClick()
        // The started intent is kept before following, because the detail's result must be
        // delivered back against it later.
        val opened = shadowOf(history).peekNextStartedActivityForResult().intent
        val detail = AppDriver.follow(AiAdvisorHistoryDetailActivity::class.java)
        waitUntil("detail") { detail.text(R.id.detail_answer).isNotEmpty() }
        assertEquals("今年适合搬家吗？", detail.text(R.id.detail_question))
        assertTrue(detail.text(R.id.detail_answer).startsWith("关于「今年适合搬家吗？」"))
        detail.click(R.id.detail_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("detail closed") { detail.isFinishing }
        // Robolectric does not return the finished detail's result by itself, so it is handed to
        // the history screen, which then reloads.
        shadowOf(history).receiveResult(opened, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        waitUntil("one row left") { list.adapter?.itemCount == 1 }

        // Deleting from the list itself.
        rows = list.rows()
        rows[0].findViewById<View>(R.id.hist_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("empty history") { list.adapter?.itemCount == 0 && history.view<View>(R.id.ai_history_empty).visibility == View.VISIBLE }
        // An empty list on the backend shows that both deletes reached the server, not just the
        // screen.
        val left = Backend.call("GET", "/api/ai-advisor/history", token = u.token).getAsJsonObject("data").getAsJsonArray("list")
        assertEquals(JsonArray(), left)
    }
}
