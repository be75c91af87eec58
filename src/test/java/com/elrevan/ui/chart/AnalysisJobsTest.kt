/*
 * Drives AnalysisActivity end to end under Robolectric: each job makes a user and a chart through
 * Backend, walks from the main screen to the analysis screen with openAnalysis, and then clicks,
 * answers dialogs and waits for views to fill. Small helpers walk the view tree for texts and
 * views, take the latest showing AlertDialog and press its buttons, and advance the main looper's
 * clock so that status polling can fire. Within the first job the balances in the confirmations
 * form one chain: 3 at the start, minus 2 for the overall report, minus 1 for the unlock, plus 5
 * bought, then minus 1 for decadal, which leaves 4 before yearly. The last two jobs call
 * formatNoteDate and YearlyKeyComparator directly, with no screen.
 */
package com.elrevan.ui.chart

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrevan.R
import com.elrevan.data.AppState
import com.elrevan.testing.AppDriver
import com.elrevan.testing.AppDriver.click
import com.elrevan.testing.AppDriver.idle
import com.elrevan.testing.AppDriver.view
import com.elrevan.testing.AppDriver.waitUntil
import com.elrevan.testing.Backend
import com.elrevan.testing.Backend.json
import com.elrevan.testing.Backend.saveChart
import com.elrevan.testing.AppDriver.selectTab
import com.google.gson.JsonObject
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The analysis jobs, each run from the app's start through chart detail's "进入分析" against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AnalysisJobsTest {

    /**
     * Runs before every job so that AppState flags such as fromChartDetailToAnalysis start clear
     * and a flag left by an earlier job cannot satisfy or break an assertion.
     */
    @Before
    fun clearChartSession() = AppState.clearSession()

    // ---------- setup through the test's own calls ----------

    /** An overall report that the user asked for earlier (2 of the 3 starting times). */
    private fun finishedOverall(u: Backend.User, chartId: Int) {
        // The analyze request returns the id of the new result, and the status request below is
        // made for that id.
        val rid = Backend.call("POST", "/api/analyze", json("chartId" to chartId, "userId" to u.id), u.token).get("resultId").asInt
        // The status response is not read. Only the request itself matters here: afterwards the
        // notes and memory-card jobs expect the overall section to appear without any charge
        // dialog.
        Backend.call("GET", "/api/analysis/status?resultId=$rid&userId=${u.id}", token = u.token)
    }

    // ---------- driving the screens ----------

    /** From the app's start: chart tab, the chart's row, chart detail, "进入分析". */
    private fun openAnalysis(u: Backend.User): AnalysisActivity {
        // The helper starts already logged in and then selects the chart tab by its label
        // resource.
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_chart)
        // Waits for exactly one row, the chart that the caller saved, before touching the list.
        waitUntil("chart row") { main.view<RecyclerView>(R.id.chart_list).adapter?.itemCount == 1 }
        main.view<RecyclerView>(R.id.chart_list).apply {
            // Without a measure and layout pass the RecyclerView has no child views, so
            // getChildAt(0) would return null. The width is fixed at 1080 and the height is capped
            // at 2000.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
            layout(0, 0, 1080, 2000)
        }.getChildAt(0).performClick()
        // follow picks up the activity that the row click started. Chart detail's analysis button
        // then starts AnalysisActivity, which follow returns in turn.
        val detail = AppDriver.follow(ChartDetailActivity::class.java)
        detail.click(R.id.btn_analysis)
        return AppDriver.follow(AnalysisActivity::class.java)
    }

    /** Lets the main looper's clock run too, so the 2.5 s status polls fire. */
    private fun awaitPolled(what: String, done: () -> Boolean) = waitUntil(what) {
        // Each check first moves the main looper's clock on by 600 ms, so a poll every 2.5 s fires
        // by about the fifth check (5 × 600 = 3000 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        done()
    }

    /**
     * Collects text depth first. Buttons and EditTexts are TextViews too, so their labels and
     * contents are included.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * A view that matches is returned on its own and its children are not searched. Other
     * ViewGroups are searched child by child, in order.
     */
    private fun <T : View> View.all(cls: Class<T>): List<T> = when {
        cls.isInstance(this) -> listOf(cls.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).all(cls) }
        else -> emptyList()
    }

    /**
     * Only a dialog that is still showing and is an appcompat AlertDialog counts. A dismissed
     * dialog or another dialog class gives null, so the waits keep polling.
     */
    private fun latestAlert(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it is androidx.appcompat.app.AlertDialog }

    private fun press(which: Int) {
        (latestAlert() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
        // Runs the work that the button click queued on the main looper before the caller checks
        // its effect.
        idle()
    }

    /** Waits for the charge confirmation, checks its text and accepts it. */
    private fun confirmCharge(expected: String) {
        // Matching is by substring, so a caller may pass only part of the text, as the resume job
        // does with the cost alone.
        waitUntil("charge confirmation") { latestAlert()?.window?.decorView?.texts()?.any { it.contains(expected) } == true }
        press(DialogInterface.BUTTON_POSITIVE)
    }

    /** Types into the open text dialog (add / edit note) and presses OK. */
    private fun answerTextDialog(text: String) {
        waitUntil("text dialog") { latestAlert() != null }
        // single() fails if the dialog holds no EditText or more than one.
        latestAlert()!!.window!!.decorView.all(EditText::class.java).single().setText(text)
        press(DialogInterface.BUTTON_POSITIVE)
    }

    private fun Spinner.pick(label: String) {
        // first() throws if no item's label is exactly equal, which surfaces a changed label as a
        // test failure.
        val i = (0 until adapter.count).first { adapter.getItem(it).toString() == label }
        setSelection(i)
        // The listener is called directly with the same position, so the screen reacts at once
        // instead of waiting for the spinner to report the change itself. The !! fails if the
        // screen set no listener.
        onItemSelectedListener!!.onItemSelected(this, null, i, i.toLong())
    }

    // ---------- the jobs ----------

    @Test
    fun overall_decadal_and_yearly_reports() {
        val u = Backend.newUser()
        saveChart(u)
        val a = openAnalysis(u)
        // openAnalysis came in through chart detail's button, and that path sets this flag.
        assertTrue(AppState.fromChartDetailToAnalysis)

        // A sample report can be viewed and closed.
        val sections = a.view<ViewGroup>(R.id.analysis_overall_sections_container)
        a.click(R.id.analysis_overall_view_sample)
        // Sample paragraphs begin with two full-width spaces, the same indent that the real report
        // uses.
        waitUntil("sample") { sections.texts().any { it.startsWith("　　示例命主生于") } }
        a.click(R.id.analysis_overall_sample_close)
        // Closing the sample empties the sections container completely.
        assertEquals(0, sections.childCount)

        // Overall: the charge is confirmed, the report is polled and shown by sections, cut to its preview.
        waitUntil("start button") { a.view<View>(R.id.analysis_btn_start_overall).visibility == View.VISIBLE }
        a.click(R.id.analysis_btn_start_overall)
        confirmCharge("当前剩余 3 次，本次分析将消耗 2 次")
        awaitPolled("overall report") { "命盘总览" in sections.texts() }
        assertTrue(sections.texts().any { it.startsWith("　　林晓生于1990-5-21") })
        // The advice section lies beyond the preview cut, so it must be absent until the report is
        // unlocked.
        assertFalse("人生建议" in sections.texts())
        val cut = sections.findViewById<TextView>(R.id.report_unlock_hint).text.toString()
        // The unlock hint states roughly how many characters are hidden, as a number of digits.
        assertTrue(cut, Regex("还有约 \\d+ 字未显示").containsMatchIn(cut))
        // The unlock card unlocks it with the last time left; the whole report follows.
        sections.findViewById<View>(R.id.report_unlock_btn).performClick()
        waitUntil("unlock confirmation") { latestAlert() != null }
        press(DialogInterface.BUTTON_POSITIVE)
        // Both conditions are needed: the full text arrives, and the unlock card with its hint is
        // removed.
        waitUntil("whole report") { "人生建议" in sections.texts() && sections.findViewById<View>(R.id.report_unlock_hint) == null }

        // Checked error: no times left, so the decadal report opens the purchase dialog.
        a.click(R.id.analysis_tab_decadal)
        // The balance is now 0 after the unlock, so the decadal request is refused before any
        // charge.
        a.click(R.id.analysis_btn_reanalyze_decadal)
        val reason = a.getString(R.string.analysis_times_insufficient_message)
        // The purchase dialog is found by its message text and not through latestAlert, which
        // accepts only appcompat AlertDialogs.
        waitUntil("purchase dialog") { ShadowDialog.getLatestDialog()?.let { it.isShowing && reason in it.window!!.decorView.texts() } == true }
        ShadowDialog.getLatestDialog().dismiss()

        // With times bought (an order the test marks paid), the decadal holding the current age is analyzed.
        val order = Backend.call("POST", "/api/payment/create", json("userId" to u.id, "productType" to "times", "quantity" to 5,
            "client" to "app"), u.token).getAsJsonObject("data").get("orderNo").asString
        // Marking the order paid credits the 5 times, so the next confirmation reads 5 left.
        Backend.markPaid(order)
        a.click(R.id.analysis_btn_reanalyze_decadal)
        confirmCharge("当前剩余 5 次，本次分析将消耗 1 次")
        val decadal = a.view<ViewGroup>(R.id.decadal_blocks_container)
        awaitPolled("decadal block") { decadal.childCount == 1 }
        // Takes the age range from the selected spinner label. For example, a label containing
        // "34~43" gives groups "34" and "43", and the block title must then read "34~43 岁大限".
        val ages = Regex("(\\d+)~(\\d+)").find(a.view<Spinner>(R.id.analysis_decadal_spinner).selectedItem.toString())!!.groupValues
        assertEquals("${ages[1]}~${ages[2]} 岁大限", decadal.findViewById<TextView>(R.id.block_title).text.toString())
        assertTrue(decadal.texts().any { it.contains("${ages[1]}~${ages[2]}岁大限走") })

        // Yearly: this year's reading.
        a.click(R.id.analysis_tab_yearly)
        a.click(R.id.analysis_btn_reanalyze_yearly)
        // 5 − 1 for the decadal report leaves 4.
        confirmCharge("当前剩余 4 次，本次分析将消耗 1 次")
        val yearly = a.view<ViewGroup>(R.id.yearly_blocks_container)
        awaitPolled("yearly block") { yearly.childCount == 1 }
        // The year is the label text before the first space. For example, "2025 xx" gives "2025",
        // and the block title must be "2025 年流年".
        val year = a.view<Spinner>(R.id.analysis_yearly_start).selectedItem.toString().substringBefore(" ")
        assertEquals("$year 年流年", yearly.findViewById<TextView>(R.id.block_title).text.toString())
        assertTrue(yearly.texts().any { it.contains("${year}年（") })

        // Leaving normally drops the return to chart detail.
        a.click(R.id.toolbar_back_btn)
        assertFalse(AppState.fromChartDetailToAnalysis)
        // A value of 0 is the default that getInt returns when the key is missing, so the stored
        // chart id must have been removed.
        assertEquals(0, a.getSharedPreferences("elrevan", 0).getInt("return_chart_detail_chart_id", 0))
    }

    @Test
    fun a_report_asked_for_is_resumed_when_the_screen_opens_again() {
        val u = Backend.newUser()
        saveChart(u)
        val first = openAnalysis(u)
        waitUntil("start button") { first.view<View>(R.id.analysis_btn_start_overall).visibility == View.VISIBLE }
        first.click(R.id.analysis_btn_start_overall)
        // Only the cost part is matched here, since the balance line does not matter for this job.
        confirmCharge("本次分析将消耗 2 次")
        // Left while the report is still being written: the next visit picks up the pending result.
        waitUntil("analysis started") { first.overallAnalysisPendingResultId != null }
        first.click(R.id.toolbar_back_btn)
        // Cancelling the first screen's scope stops its polling, so only the reopened screen can
        // pick up the finished result.
        first.scope.coroutineContext[kotlinx.coroutines.Job]!!.cancel()

        // The first screen's intent is retargeted at chart detail, so chart detail gets the same
        // extras it passed on.
        val detail = AppDriver.launch(ChartDetailActivity::class.java, first.intent.setClass(AppDriver.app, ChartDetailActivity::class.java))
        detail.click(R.id.btn_analysis)
        val again = AppDriver.follow(AnalysisActivity::class.java)
        val sections = again.view<ViewGroup>(R.id.analysis_overall_sections_container)
        // The report must be shown and the pending id cleared, which shows that the resumed poll
        // finished the job.
        awaitPolled("resumed report") { "命盘总览" in sections.texts() && again.overallAnalysisPendingResultId == null }
        // 3 − 2 = 1: reopening the screen did not charge a second time.
        assertEquals(1, Backend.call("GET", "/api/user/balance?userId=${u.id}", token = u.token).getAsJsonObject("data").get("balance").asInt)
    }

    @Test
    fun monthly_daily_and_hourly_flows() {
        val u = Backend.newUser()
        saveChart(u)
        val a = openAnalysis(u)

        // Monthly: the year's lunar months are listed; one is analyzed and its reading shown formatted.
        a.click(R.id.analysis_tab_monthly)
        val months = a.view<ViewGroup>(R.id.flow_monthly_list)
        // At least 12 rows are required, because a lunar year may also list a leap month.
        waitUntil("months") { months.childCount >= 12 }
        assertEquals("正月", months.getChildAt(0).findViewById<TextView>(R.id.block_title).text.toString())
        // Each month row holds exactly one Button, its analyze action.
        months.getChildAt(0).all(Button::class.java).single().performClick()
        confirmCharge("本次分析将消耗 0.50 次")
        awaitPolled("monthly reading") { months.getChildAt(0).texts().any { it.contains("流月命宫落在本命") } }
        val reading = months.getChildAt(0).texts().first { it.contains("流月命宫") }
        // A formatted reading indents its paragraphs with full-width spaces and starts numbered
        // headings on new lines.
        assertTrue(reading, reading.startsWith("　　") && reading.contains("\n　　1. 整体运势"))

        // Daily: the days of the lunar month, and the year's inauspicious days.
        a.click(R.id.analysis_tab_daily)
        // Lunar months have 29 or 30 days, so at least 29 rows must appear.
        waitUntil("days") { a.view<ViewGroup>(R.id.flow_daily_list).childCount >= 29 }
        waitUntil("tip") { a.view<TextView>(R.id.flow_daily_inauspicious_tip).text.contains("杨公忌日：") }

        // Hourly: twelve slots; checked error: 2023's first lunar month has no 30th day.
        a.click(R.id.analysis_tab_hourly)
        waitUntil("hours") { a.view<ViewGroup>(R.id.flow_hourly_list).childCount == 12 }
        // The spinners are set year, then month, then day, the order in which each choice can
        // narrow the next.
        a.view<Spinner>(R.id.flow_hourly_year_spinner).pick("2023 年")
        a.view<Spinner>(R.id.flow_hourly_month_spinner).pick("农历 1 月")
        a.view<Spinner>(R.id.flow_hourly_day_spinner).pick("30 日")
        a.click(R.id.flow_hourly_query_btn)
        waitUntil("hourly error") { a.view<TextView>(R.id.flow_hourly_error).let { it.visibility == View.VISIBLE && it.text.toString() == "农历日期不存在" } }
    }

    @Test
    fun notes_and_feedback_on_a_report() {
        val u = Backend.newUser()
        val chartId = saveChart(u)
        // The report already exists before the screen opens, so the notes and feedback section can
        // show without a charge.
        finishedOverall(u, chartId)
        val a = openAnalysis(u)
        val section = a.view<View>(R.id.analysis_section_overall)
        waitUntil("report section") { section.visibility == View.VISIBLE }
        val notes = section.findViewById<RecyclerView>(R.id.analysis_notes_list)

        // Checked error: an empty note is refused with the server's message.
        section.findViewById<View>(R.id.analysis_notes_add).performClick()
        // An empty note is still submitted, and the refusal arrives as a toast with the server's
        // message.
        answerTextDialog("")
        waitUntil("empty note refused") { ShadowToast.showedToast("笔记内容不能为空") }

        section.findViewById<View>(R.id.analysis_notes_add).performClick()
        answerTextDialog("事业宫要留意")
        waitUntil("note added") { notes.adapter?.itemCount == 1 }
        assertTrue(ShadowToast.showedToast(a.getString(R.string.note_added)))
        // The list must be laid out before its first row exists as a child view.
        notes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        notes.layout(0, 0, 1080, 2000)
        // The note date is shown as year-month-day and hour:minute:second, with no fraction or
        // zone.
        assertTrue(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}").matches(notes.getChildAt(0).findViewById<TextView>(R.id.note_date).text))
        // Clicking a note row opens the same text dialog, now for editing.
        notes.getChildAt(0).performClick()
        answerTextDialog("事业宫要留意，明年再看")
        waitUntil("note edited") {
            // Layout is repeated on every check because the edited row is bound again after the
            // update. Until then the child may be missing, which is why the lookups below use ?.
            notes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
            notes.layout(0, 0, 1080, 2000)
            notes.getChildAt(0)?.findViewById<TextView>(R.id.note_content)?.text?.toString() == "事业宫要留意，明年再看"
        }

        // Feedback: four stars, a comment and the phone consent reach the server; the form turns to "done".
        val scores = section.findViewById<ViewGroup>(R.id.analysis_feedback_scores)
        // The child at index 3 is the fourth star, so the stored score must be 4.
        scores.getChildAt(3).performClick()
        section.findViewById<EditText>(R.id.analysis_feedback_comment).setText("很准")
        // Clicking toggles the phone consent on from its initial state.
        section.findViewById<View>(R.id.analysis_feedback_allow_phone).performClick()
        section.findViewById<View>(R.id.analysis_feedback_submit).performClick()
        waitUntil("feedback done") { section.findViewById<View>(R.id.analysis_feedback_done).visibility == View.VISIBLE }
        // The feedback is read back from the server, not from the form, so the assertions below
        // check what was actually saved.
        val stored = Backend.call("GET", "/api/chart-feedback/get?chartId=$chartId&userId=${u.id}&resultType=overall", token = u.token).getAsJsonObject("data")
        assertEquals(4, stored.get("score").asInt)
        assertEquals("很准", stored.get("comment").asString)
        assertTrue(stored.get("allowPhone").asBoolean)
    }

    @Test
    fun memory_card_summary_and_pdf() {
        val u = Backend.newUser()
        val chartId = saveChart(u)
        finishedOverall(u, chartId)
        val a = openAnalysis(u)
        waitUntil("save summary") { a.view<View>(R.id.analysis_btn_save_summary_overall).visibility == View.VISIBLE }
        a.click(R.id.analysis_btn_save_summary_overall)
        val card = AppDriver.follow(MemoryCardActivity::class.java)
        val content = card.view<TextView>(R.id.mc_content)
        // The summary begins with the overview heading and a blank line, then the report text.
        waitUntil("summary") { content.text.startsWith("【命盘总览】\n\n林晓生于1990-5-21") }

        card.click(R.id.mc_export_pdf)
        var opened: Intent? = null
        // nextStartedActivity takes intents off the queue, so each check keeps the one it takes in
        // opened.
        waitUntil("pdf opened") { opened = shadowOf(AppDriver.app).nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        // The PDF opens in a viewer through a link under the server's analysis files path.
        assertTrue(opened!!.dataString!!.startsWith(Backend.baseUrl + "/api/analysis/files/"))
        assertTrue(ShadowToast.showedToast(card.getString(R.string.pdf_open_in_browser_hint)))

        // Checked error: the chart is gone, so the summary shows the server's message.
        Backend.call("DELETE", "/api/chart/delete?chartId=$chartId&userId=${u.id}", token = u.token)
        a.click(R.id.analysis_btn_save_summary_overall)
        val gone = AppDriver.follow(MemoryCardActivity::class.java)
        waitUntil("load error") { gone.view<TextView>(R.id.mc_content).text.toString() == "命盘不存在" }
    }

    // ---------- rules the jobs rest on ----------

    @Test
    fun note_dates_show_as_local_seconds() {
        val ctx = AppDriver.app
        // A timestamp with milliseconds and a Z suffix keeps only the date and the time to the
        // second.
        assertEquals("2026-12-16 14:30:05", formatNoteDate(ctx, "2026-12-16T14:30:05.123Z"))
        // Surrounding spaces are trimmed before a plain date-time is read.
        assertEquals("2026-12-16 14:30:05", formatNoteDate(ctx, " 2026-12-16 14:30:05 "))
        // Empty input falls back to the string resource instead of showing a blank date.
        assertEquals(ctx.getString(R.string.memory_card_note_fallback), formatNoteDate(ctx, ""))
    }

    @Test
    fun yearly_blocks_list_the_latest_years_first() {
        // The input entries are out of order on purpose. The comparator must put years latest
        // first, put the range key "2026-2027" ahead of single years, and put the non-numeric "x"
        // last.
        val keys = mapOf("2024" to "", "2026-2027" to "", "2025" to "", "x" to "").entries.sortedWith(YearlyKeyComparator()).map { it.key }
        assertEquals(listOf("2026-2027", "2025", "2024", "x"), keys)
    }
}
