/*
 * Checks the Xiao Liu Ren tab as a logged-in user sees it. Each tab job opens the tab through
 * openLiurenTab and then asserts that the controls do nothing. performClick returning false shows
 * that a view has no click listener, and the predictions helper confirms on the server that
 * nothing was recorded. The last job sets up a prediction through the API, opens
 * LiurenHistoryActivity directly and walks through its list, expanding a row, paying for the AI
 * reading and deleting, checking both the rows and the server.
 */
package com.elrevan.ui.liuren

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elrevan.R
import com.elrevan.testing.AppDriver
import com.elrevan.testing.AppDriver.idle
import com.elrevan.testing.AppDriver.view
import com.elrevan.testing.AppDriver.waitUntil
import com.elrevan.testing.Backend
import com.elrevan.testing.AppDriver.selectTab
import com.elrevan.ui.main.MainActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The Xiao Liu Ren jobs from the app's start, as far as LiurenFragment's own code carries
 * them: it reads the session from preferences whose name is a blank literal in the code, finds no
 * user there, shows its re-login notice and leaves the tab without any action bound.
 */
@RunWith(RobolectricTestRunner::class)
class LiurenJobsTest {

    /**
     * Each caller gets a fresh user by default, and can pass one in when it needs to query that
     * user's predictions later.
     */
    private fun openLiurenTab(user: Backend.User = Backend.newUser()): MainActivity {
        val main = AppDriver.startLoggedIn(user)
        main.selectTab(R.string.tab_liuren)
        return main
    }

    /**
     * Reads the first page of up to 50 predictions. A size of 0 means nothing was saved for the
     * user.
     */
    private fun predictions(user: Backend.User) =
        Backend.call("GET", "/api/liuren/predictions?page=1&limit=50", token = user.token).getAsJsonArray("data")

    @Test
    fun daily_quota() {
        val main = openLiurenTab()
        assertEquals(main.getString(R.string.liuren_need_relogin_jwt), AppDriver.latestToast())
        // No quota is asked for: the quota line and the limit banner keep the layout's state.
        Thread.sleep(300)
        idle()
        assertEquals("", main.view<TextView>(R.id.liuren_quota).text.toString())
        assertEquals(View.GONE, main.view<View>(R.id.liuren_daily_limit_hint).visibility)
    }

    @Test
    fun ask_a_question() {
        val user = Backend.newUser()
        val main = openLiurenTab(user)
        main.view<TextView>(R.id.liuren_question).text = "明天出行顺利吗"
        // performClick returns false when the view has no click listener, so nothing runs and
        // nothing is calculated.
        assertFalse(main.view<View>(R.id.liuren_btn_calc).performClick())
        idle()
        assertEquals(View.GONE, main.view<View>(R.id.liuren_countdown_overlay).visibility)
        assertEquals(0, main.view<android.view.ViewGroup>(R.id.liuren_result_question_container).childCount)
        assertEquals(0, predictions(user).size())
    }

    @Test
    fun good_hours() {
        val user = Backend.newUser()
        val main = openLiurenTab(user)
        assertFalse(main.view<View>(R.id.liuren_btn_hours).performClick())
        idle()
        // No dialog of any kind has been shown, so no hour picker opened.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(0, main.view<android.view.ViewGroup>(R.id.liuren_hours_container).childCount)
        assertEquals(0, predictions(user).size())
    }

    @Test
    fun ai_reading_of_a_result() {
        val main = openLiurenTab()
        // The AI button keeps the layout's label and has no action.
        assertFalse(main.view<View>(R.id.liuren_btn_ai_question).performClick())
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("", main.view<TextView>(R.id.liuren_message).text.toString())
    }

    @Test
    fun history() {
        val main = openLiurenTab()
        assertFalse(main.view<View>(R.id.liuren_history_link).performClick())
        idle()
        // Drains every queued started intent. generateSequence stops at the first null.
        val started = generateSequence { shadowOf(AppDriver.app).nextStartedActivity }.toList()
        assertFalse(started.any { it.component?.className == LiurenHistoryActivity::class.java.name })
    }

    /** The history screen itself, which only LiurenFragment's (unbound) link would open: list, expand, pay for a reading, delete. */
    @Test
    fun history_screen_on_its_own() {
        val user = Backend.newUser()
        AppDriver.startLoggedIn(user)
        // A fixed date, time and offset make the calculated result the same on every run.
        Backend.call("POST", "/api/liuren/calculate", JsonObject().apply {
            addProperty("question", "这周面试结果如何")
            addProperty("solar_date", "2024-03-15")
            addProperty("solar_time", "10:30")
            addProperty("timezoneOffset", 8.0)
        }, user.token)
        val history = AppDriver.launch(LiurenHistoryActivity::class.java)
        val rows = history.view<RecyclerView>(R.id.liuren_hist_list)
        // The row is counted as a child view, so the list must have laid it out.
        waitUntil("the history row") { rows.childCount == 1 }
        // 2024-03-15 10:30 is lunar 2-6, hour 巳 (6): (2 + 6 + 6 - 3) mod 6 = 5, 空亡.
        assertEquals("空亡 · 2024-03-15 10:30", rows.getChildAt(0).findViewById<TextView>(R.id.item_liuren_meta).text.toString())
        rows.getChildAt(0).findViewById<View>(R.id.item_liuren_expand).performClick()
        idle()
        val row = rows.getChildAt(0)
        assertEquals("空亡（凶）", row.findViewById<TextView>(R.id.item_liuren_detail_result).text.toString())
        val content = row.findViewById<LinearLayout>(R.id.item_liuren_detail_content)
        // Button extends TextView, so Buttons are filtered out to keep only label and body texts.
        val labels = (0 until content.childCount).mapNotNull { (content.getChildAt(it) as? TextView)?.takeIf { v -> v !is Button }?.text?.toString() }
        // Labels and their bodies alternate, so the even indices are the headings, and the first
        // six are compared.
        assertEquals(listOf("文化解读（通用）", "基本含义", "时间判断", "方位判断", "注意事项", "传统智慧"), labels.filterIndexed { i, _ -> i % 2 == 0 }.take(6))
        // The expanded content holds exactly one Button, the paid AI reading action.
        val pay = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<Button>().single()
        pay.performClick()
        waitUntil("the charge confirmation") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the AI section") {
            // The row and its content are looked up again on each check, because binding the AI
            // reading may replace the views found earlier.
            val c = rows.getChildAt(0).findViewById<LinearLayout>(R.id.item_liuren_detail_content)
            (c.getChildAt(0) as? TextView)?.text == history.getString(R.string.liuren_ai_section_label)
        }
        val c = rows.getChildAt(0).findViewById<LinearLayout>(R.id.item_liuren_detail_content)
        assertTrue((c.getChildAt(1) as TextView).text.contains("所问「这周面试结果如何」，起得空亡（凶）。"))
        // Once the reading is bought, no pay button remains in the content.
        assertTrue((0 until c.childCount).none { c.getChildAt(it) is Button })
        rows.getChildAt(0).findViewById<View>(R.id.item_liuren_delete).performClick()
        waitUntil("the delete confirmation") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // history.items is the screen's own list. The empty view and the server are checked after
        // it clears.
        waitUntil("the row to go") { history.items.isEmpty() }
        assertEquals(View.VISIBLE, history.view<View>(R.id.liuren_hist_empty).visibility)
        assertEquals(0, predictions(user).size())
    }
}
