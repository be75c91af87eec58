/*
 * Drives the divination tab end to end under Robolectric. Each test logs a Backend.newUser()
 * account into the app, works the screens through AppDriver, and checks both the views and what
 * the backend holds, read back through history. Shown views often fill in after later work, so
 * values are polled with waitUntil instead of being read at once. Charged actions go through
 * confirmLatestDialog, which must run only after the click that opens the dialog. The
 * history-screen tests save a record through the backend first, then go from the tab to the list
 * and on to the detail screen.
 */
package com.elrevan.ui.main

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.elrevan.R
import com.elrevan.testing.AppDriver
import com.elrevan.testing.AppDriver.click
import com.elrevan.testing.AppDriver.idle
import com.elrevan.testing.AppDriver.type
import com.elrevan.testing.AppDriver.view
import com.elrevan.testing.AppDriver.waitUntil
import com.elrevan.testing.Backend
import com.elrevan.testing.AppDriver.selectTab
import com.elrevan.ui.divination.DivinationHistoryActivity
import com.elrevan.ui.divination.DivinationHistoryDetailActivity
import com.google.gson.JsonObject
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The divination jobs, each run from the app's start through its screens against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class DivinationJobsTest {

    /**
     * Logs in through AppDriver.startLoggedIn and picks the tab by its title string. Callers still
     * wait for content, because the tab's views fill in after selection.
     */
    private fun openDivinationTab(user: Backend.User): MainActivity {
        val main = AppDriver.startLoggedIn(user)
        main.selectTab(R.string.tab_divination)
        return main
    }

    /**
     * Reads a TextView's current text as a String, so it can be compared with == inside waitUntil
     * polls.
     */
    private fun Activity.text(id: Int): String = view<TextView>(id).text.toString()

    /**
     * Waits until the newest dialog is a showing AlertDialog, then presses its positive button.
     * The idle call lets the confirmed work run before the caller checks results.
     */
    private fun confirmLatestDialog() {
        waitUntil("a confirm dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Asks the backend directly, with the user's token, for the user's divination records and
     * returns the entries of data.list as JSON objects. This checks what the screens saved without
     * relying on the UI.
     */
    private fun history(user: Backend.User) =
        Backend.call("GET", "/api/divination/history?userId=${user.id}", token = user.token)
            .getAsJsonObject("data").getAsJsonArray("list").map { it.asJsonObject }

    @Test
    fun preview_a_hexagram() {
        val main = openDivinationTab(Backend.newUser())
        // Before any toggle, the preview is expected to show the all-yang key 111111.
        waitUntil("preview of 111111") { main.text(R.id.divination_hex_preview) == "䷀ 乾为天（111111）" }
        // The first line (bottom) turns yin: lower trigram 巽 under 乾 is hexagram 44.
        val col = main.view<LinearLayout>(R.id.divination_line_toggles).getChildAt(0) as LinearLayout
        (col.getChildAt(1) as SwitchCompat).isChecked = false
        // Keys are written with the bottom line first, so clearing the bottom switch changes only
        // the first digit: 111111 becomes 011111.
        waitUntil("preview of 011111") { main.text(R.id.divination_hex_preview) == "䷫ 天风姤（011111）" }
        // The description fills in separately from the preview, so it gets its own wait. Its
        // header names hexagram 44, matching the changed key.
        waitUntil("description of 011111") { main.text(R.id.divination_hex_desc).startsWith("卦象内容\n第44卦 天风姤（姤）\n") }
        val desc = main.text(R.id.divination_hex_desc)
        // The picture part runs from its heading to the 人间道 heading, which is left out.
        assertTrue(desc, desc.contains("卦图像解\n图中上为天，下为风"))
        assertFalse(desc, desc.contains("落到日常"))
        // The hexagram's picture, downloaded from the address the answer gives, shows beside the preview.
        waitUntil("hexagram picture") { main.view<ImageView>(R.id.divination_hex_image).run { visibility == View.VISIBLE && drawable != null } }
        // With no reading yet, the result area holds the unlock hint rather than any
        // interpretation.
        assertEquals(main.getString(R.string.divination_interpret_unlock_hint), main.text(R.id.divination_result))
    }

    @Test
    fun shake_ritual() {
        val user = Backend.newUser()
        val main = openDivinationTab(user)
        main.type(R.id.divination_question, "今年适合换工作吗")
        main.click(R.id.divination_btn_shake)
        // Right after the shake, the ritual overlay shows and interpretation is disabled, so no
        // reading can start during the ritual.
        assertEquals(View.VISIBLE, main.view<View>(R.id.divination_ritual_overlay).visibility)
        assertFalse(main.view<View>(R.id.divination_btn_interpret).isEnabled)
        // Moves the main looper 11 seconds forward so the ritual's timed steps run out. Only then
        // is the draft polled for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        waitUntil("the draft") { history(user).isNotEmpty() }
        // single() also proves that one shake saved exactly one record, holding the typed question
        // and the pending status.
        val draft = history(user).single()
        assertEquals("今年适合换工作吗", draft.get("questionPreview").asString)
        assertEquals("待解读", draft.get("status").asString)
        // The preview shows the lines that were drawn and saved.
        val key = draft.get("linesKey").asString
        // The drawn key differs from run to run, so the preview is matched only on its end: the
        // saved key inside full-width brackets.
        waitUntil("preview of $key") { main.text(R.id.divination_hex_preview).endsWith("（$key）") }
        assertEquals(View.GONE, main.view<View>(R.id.divination_ritual_overlay).visibility)
        assertTrue(main.view<View>(R.id.divination_btn_interpret).isEnabled)
    }

    @Test
    fun get_a_reading() {
        val main = openDivinationTab(Backend.newUser())
        main.type(R.id.divination_question, "这次考试能通过吗")
        // Interpreting without a shake uses the lines on screen, still 111111 here, and asks for
        // confirmation first.
        main.click(R.id.divination_btn_interpret)
        confirmLatestDialog()
        // The test treats the reading as complete once its disclaimer text appears.
        waitUntil("the reading") { main.text(R.id.divination_result).contains("免责声明") }
        val reading = main.text(R.id.divination_result)
        // The formatted reading opens with the hexagram name and the quoted question. Body lines
        // carry two ideographic spaces (U+3000) of indent.
        assertTrue(reading, reading.startsWith("乾为天：关于「这次考试能通过吗」\n\u3000\u3000【卦象】\n"))
        assertTrue(reading, reading.contains("\u3000\u3000初九：第1爻为阳爻"))
        // Once a reading shows, the hexagram description is hidden and shaking is enabled again.
        assertEquals(View.GONE, main.view<View>(R.id.divination_hex_desc).visibility)
        assertTrue(main.view<View>(R.id.divination_btn_shake).isEnabled)
        // The same question on the same lines shows the stored reading, with no new charge.
        main.click(R.id.divination_btn_interpret)
        // The second request has no confirm step. The cache toast and the unchanged text show that
        // the stored reading was reused.
        waitUntil("the cached reading") { AppDriver.latestToast() == main.getString(R.string.divination_from_cache_hint) }
        assertEquals(reading, main.text(R.id.divination_result))
    }

    @Test
    fun browse_history() {
        val user = Backend.newUser()
        // Saves a record straight through the backend, so the list has known content without going
        // through the ritual.
        Backend.call("POST", "/api/divination/save", JsonObject().apply {
            addProperty("userId", user.id)
            addProperty("question", "搬家的时机")
            addProperty("linesKey", "101100")
        }, user.token)
        val main = openDivinationTab(user)
        main.click(R.id.divination_history_link)
        // follow picks up the activity that the click started. Its rows load later, so the test
        // polls their count.
        val list = AppDriver.follow(DivinationHistoryActivity::class.java)
        val rows = list.view<RecyclerView>(R.id.divination_history_recycler)
        waitUntil("the history row") { rows.childCount == 1 }
        val row = rows.getChildAt(0)
        assertEquals("搬家的时机", row.findViewById<TextView>(R.id.divination_history_item_preview).text.toString())
        // Only the lines key 101100 was saved, so the row's hexagram name 雷火丰 comes from that key,
        // not from saved text.
        assertEquals("雷火丰", row.findViewById<TextView>(R.id.divination_history_item_name).text.toString())
        // The time only has to be non-blank, since its value depends on when the record was saved.
        assertTrue(row.findViewById<TextView>(R.id.divination_history_item_time).text.isNotBlank())
    }

    @Test
    fun one_record() {
        val user = Backend.newUser()
        Backend.call("POST", "/api/divination/save", JsonObject().apply {
            addProperty("userId", user.id)
            addProperty("question", "合作能成吗")
            addProperty("linesKey", "000111")
        }, user.token)
        val main = openDivinationTab(user)
        main.click(R.id.divination_history_link)
        val rows = AppDriver.follow(DivinationHistoryActivity::class.java).view<RecyclerView>(R.id.divination_history_recycler)
        waitUntil("the history row") { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val detail = AppDriver.follow(DivinationHistoryDetailActivity::class.java)
        waitUntil("the record") { detail.text(R.id.divination_detail_question) == "合作能成吗" }
        // The detail screen is expected to show exactly one hexagram picture. It counts only once
        // its drawable has loaded.
        waitUntil("hexagram picture") {
            detail.view<LinearLayout>(R.id.divination_detail_interpret_images).run { childCount == 1 && (getChildAt(0) as ImageView).drawable != null }
        }
        // After the name and the key, the meta line holds the time, so only the prefix is checked.
        assertTrue(detail.text(R.id.divination_detail_meta).startsWith("天地否 · 000111 · "))
        // A saved record without a reading shows the pending hint.
        assertEquals(detail.getString(R.string.divination_history_pending_hint), detail.text(R.id.divination_detail_interpret))
        detail.click(R.id.divination_detail_btn_interpret)
        confirmLatestDialog()
        waitUntil("the reading") { detail.text(R.id.divination_detail_interpret).startsWith("天地否：关于「合作能成吗」") }
        assertEquals(View.GONE, detail.view<View>(R.id.divination_detail_btn_interpret).visibility)
        // After the reading, the backend record's status has changed from 待解读 to 完成.
        assertEquals("完成", history(user).single().get("status").asString)
        detail.click(R.id.divination_detail_btn_delete)
        // Deleting also needs confirmation. The screen then finishes with RESULT_OK and a success
        // toast, and the backend history is empty.
        confirmLatestDialog()
        waitUntil("the delete") { detail.isFinishing }
        assertEquals(detail.getString(R.string.delete_success), AppDriver.latestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        assertTrue(history(user).isEmpty())
    }
}
