/*
 * Drives the app under Robolectric through each chart job from start to finish: the chart form,
 * leap-month prompts, birth-place pickers, the chart list with delete and default, palace
 * selection on the detail screen, and profile editing. ChartSetup seeds profiles and charts by
 * calling the backend replacement directly, so a test can start from a known server state and then
 * check what the screens show through AppDriver. The helpers in ChartJobsTest press dialog buttons
 * and lay views out at a fixed width of 1080 pixels. They also map grid cells to branches by their
 * position. The expected palaces come from running iztro under node, so node must be on the path.
 */
package com.elrevan.ui.main

import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrevan.R
import com.elrevan.data.AppState
import com.elrevan.testing.AppDriver
import com.elrevan.testing.AppDriver.click
import com.elrevan.testing.AppDriver.idle
import com.elrevan.testing.AppDriver.type
import com.elrevan.testing.AppDriver.view
import com.elrevan.testing.AppDriver.waitUntil
import com.elrevan.testing.Backend
import com.elrevan.testing.Backend.json
import com.elrevan.testing.AppDriver.selectTab
import com.elrevan.ui.main.ChartSetup.saveChart
import com.elrevan.ui.chart.ChartDetailActivity
import com.elrevan.ui.chart.ConnectionLinesView
import com.elrevan.ui.profile.ProfileEditActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Setup and checks through the test's own calls to the backend replacement. */
internal object ChartSetup {

    /**
     * Unwraps the "data" member of the backend reply. The user's token goes with every call, so
     * the request runs as that user.
     */
    fun data(method: String, path: String, u: Backend.User, body: JsonObject? = null): JsonObject =
        Backend.call(method, path, body, u.token).getAsJsonObject("data")

    /**
     * Returns the new profile's id. Date and time are sent as the caller wrote them, so the caller
     * picks the format the server parses, and dateType says whether the date is solar or lunar.
     */
    fun saveProfile(u: Backend.User, name: String, date: String, time: String, gender: String = "女", dateType: String = "solar"): Int =
        data("POST", "/api/profile/save", u, json("userId" to u.id, "name" to name, "gender" to gender,
            "birthDate" to date, "birthTime" to time, "dateType" to dateType)).get("profileId").asInt

    /** A profile and its chart: (profileId, chartId). */
    fun saveChart(u: Backend.User, name: String, date: String, time: String, gender: String = "女"): Pair<Int, Int> {
        // The profile is saved first because the chart save refers to its id. The chart is
        // computed for standard meridian 120 and longitude 116.4, and the timeIndex the server's
        // time correction chose is sent back on save with the whole chart.
        val pid = saveProfile(u, name, date, time, gender)
        val chart = data("POST", "/api/chart/calculate", u, json("date" to date, "time" to time, "gender" to gender,
            "dateType" to "solar", "standardLongitude" to 120.0, "longitude" to 116.4))
        // The pair puts the profile id first and the chart id second, which is the order callers
        // rely on when they write val (_, chartId).
        return pid to data("POST", "/api/chart/save", u, json("profileId" to pid, "userId" to u.id, "time" to time,
            "timeIndex" to chart.getAsJsonObject("timeCorrection").get("timeIndex").asInt, "chartData" to chart)).get("chartId").asInt
    }
}

/** The chart jobs, each from the app's start through its screens, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class ChartJobsTest {
    /**
     * Runs before each test, so a session that an earlier test left in AppState cannot carry over.
     */
    @Before
    fun clearChartSession() = AppState.clearSession()

    private fun press(which: Int) {
        // The latest dialog is either an AppCompat or a framework AlertDialog. These are unrelated
        // classes, each with its own getButton, so each type gets its own branch. Any other dialog
        // fails the cast.
        when (val d = ShadowDialog.getLatestDialog()) {
            is androidx.appcompat.app.AlertDialog -> d.getButton(which).performClick()
            else -> (d as android.app.AlertDialog).getButton(which).performClick()
        }
        // Lets the work posted by the click run before the caller asserts anything.
        idle()
    }

    /**
     * Waits instead of checking once, because these toasts appear only after the backend reply has
     * been handled.
     */
    private fun toastShown(text: String) = waitUntil("toast $text") { ShadowToast.showedToast(text) }

    /** The form's date picker, then its time picker. */
    private fun MainActivity.pickDateAndTime(y: Int, m: Int, d: Int, hour: Int, minute: Int) {
        // Opens the date dialog first and the time dialog second. Order matters because each step
        // reads getLatestDialog, which returns only the most recently shown dialog.
        click(R.id.index_birth_date)
        val picker = ShadowDialog.getLatestDialog()
        // The month is set as the caller gives it: 1990, 5, 21 later shows as 1990-05-21, so the
        // month picker counts from 1.
        listOf(R.id.date_picker_year to y, R.id.date_picker_month to m, R.id.date_picker_day to d)
            .forEach { (id, v) -> picker.findViewById<NumberPicker>(id).value = v }
        picker.findViewById<View>(R.id.date_picker_ok).performClick()
        click(R.id.index_birth_time)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, minute); getButton(BUTTON_POSITIVE).performClick() }
        idle()
    }

    /** Types [filter] into the open place picker, takes its first row, returns the rows it showed. */
    private fun pickFiltered(filter: String): List<String> {
        // The place picker is the most recently shown dialog, so the country or city click must
        // have opened it just before this call.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.city_filter).setText(filter)
        val list = dialog.findViewById<ListView>(R.id.city_list)
        // The rows are read right after setText, so the adapter must already hold the filtered
        // rows at this point.
        val shown = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Taking row 0 chooses the first filtered match; the caller checks the list of rows shown
        // to know which one that was.
        list.performItemClick(null, 0, 0)
        idle()
        return shown
    }

    /**
     * Collects the text of every TextView under the view, depth-first in child order. Buttons and
     * EditTexts count because they are TextViews, and other leaf views add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Measures exactly 1080 wide and at most height tall, then places the view at the origin.
     * After this a RecyclerView has created its child rows, and the grid cells have the left and
     * top values that the position-based helpers read.
     */
    private fun View.layOut(height: Int = 2400) = apply {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))
        layout(0, 0, 1080, height)
    }

    private fun ChartDetailActivity.awaitChart() {
        // The birth-info card becoming visible is taken as the sign that the chart has loaded.
        waitUntil("chart detail") { view<View>(R.id.detail_birth_info).visibility == View.VISIBLE }
        window.decorView.layOut()
    }

    /** The grid's cells keyed by the branch of their place on the 4×4 board (巳午未申 on top, 寅丑子亥 below). */
    private fun ChartDetailActivity.cellsByBranch(): Map<String, View> {
        // Cells are ranked by their distinct, sorted left and top values, so any cell size or gap
        // works. Worked example: a cell in the second row and first column gives index 1*4+0=4,
        // which is 辰. Indices 5, 6, 9 and 10 are the spaces in the board's middle, where no cell
        // sits.
        val grid = view<ViewGroup>(R.id.palaces_grid)
        val cells = (0 until grid.childCount).map { grid.getChildAt(it) }
        val cols = cells.map { it.left }.distinct().sorted()
        val rows = cells.map { it.top }.distinct().sorted()
        return cells.associateBy { "巳午未申辰  酉卯  戌寅丑子亥"[rows.indexOf(it.top) * 4 + cols.indexOf(it.left)].toString() }
    }

    private fun MainActivity.rows(listId: Int, count: Int? = null): List<View> {
        // With a count, waits until the adapter reports that many items before laying out. Without
        // one, it reads whatever the list holds now. The 4000-pixel height limits how many rows
        // become children.
        val list = view<RecyclerView>(listId)
        if (count != null) waitUntil("$count rows") { list.adapter?.itemCount == count }
        list.layOut(4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Picks the first row whose title view reads title; first throws when no row matches.
     */
    private fun List<View>.row(titleId: Int, title: String) = first { it.findViewById<TextView>(titleId).text == title }

    /** What iztro itself computes: branch to (palace name, major and minor star names). */
    private fun iztroPalaces(date: String, timeIndex: Int, gender: String): Map<String, Pair<String, List<String>>> {
        // The node script asks iztro for the solar date, time index and gender given, then prints
        // each palace as [earthly branch, name, star names]. The major and minor stars are joined
        // into one list.
        val js = "const a=require('iztro').astro.bySolar('$date',$timeIndex,'$gender',true,'zh-CN');console.log(JSON.stringify(" +
            "a.palaces.map(p=>[p.earthlyBranch,p.name,[...p.majorStars,...p.minorStars].map(s=>s.name)])))"
        // Runs in the directory named by the backend.dir property, or in stubs/backend when that
        // property is unset, so require('iztro') resolves from there.
        val proc = ProcessBuilder("node", "-e", js).directory(File(System.getProperty("backend.dir") ?: "stubs/backend")).start()
        // readText blocks until node closes its output, and the array is then keyed by branch.
        return JsonParser.parseString(proc.inputStream.bufferedReader().readText()).asJsonArray.map { it.asJsonArray }
            .associate { p -> p[0].asString to (p[1].asString to p[2].asJsonArray.map { it.asString }) }
    }

    @Test
    fun calculate_a_chart_and_open_it_with_the_palaces_iztro_computes() {
        // The first half enters a solar birth by hand. The second half returns to the same form to
        // check that the server's lunar-date error appears.
        val main = AppDriver.startLoggedIn()
        // The form starts lunar, with its tip and without a profile card.
        assertTrue(main.view<RadioButton>(R.id.date_type_lunar).isChecked)
        assertTrue(main.view<TextView>(R.id.index_tips).text.isNotBlank())
        assertEquals(View.GONE, main.view<View>(R.id.profile_selector).visibility)
        main.type(R.id.index_name, "林晓")
        main.view<RadioButton>(R.id.gender_female).performClick()
        main.view<RadioButton>(R.id.date_type_solar).performClick()
        main.pickDateAndTime(1990, 5, 21, 8, 0)
        main.click(R.id.index_submit)

        val detail = AppDriver.follow(ChartDetailActivity::class.java)
        // Checked once rather than waited for, since the detail screen has already opened after a
        // successful submit.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.chart_success)))
        detail.awaitChart()
        // Beijing (116.4°E) moves 08:00 to 07:46 true solar time: still 辰时, iztro's time index 4.
        val cells = detail.cellsByBranch()
        // Every palace iztro computes must appear in the cell of the same branch, with its name
        // and all of its stars; the cell may show more text than that.
        for ((branch, palace) in iztroPalaces("1990-5-21", 4, "女")) {
            val shown = cells.getValue(branch).texts()
            assertTrue("$branch: $shown lacks $palace", palace.first in shown && shown.containsAll(palace.second))
        }
        assertEquals("林晓", detail.view<TextView>(R.id.detail_title).text.toString())
        assertEquals("公历：1990-05-21 08:00 双子座", detail.view<TextView>(R.id.detail_info_solar).text.toString())
        assertEquals("农历：一九九〇年四月廿七 辰时 马", detail.view<TextView>(R.id.detail_info_lunar).text.toString())

        // Checked error: a lunar date that does not exist (正月 of 2023 has 29 days) shows the server's message.
        main.selectTab(R.string.tab_panpan)
        // Gender and date type are set again before the lunar date is picked.
        main.view<RadioButton>(R.id.gender_female).performClick()
        main.view<RadioButton>(R.id.date_type_lunar).performClick()
        main.pickDateAndTime(2023, 1, 30, 8, 0)
        main.click(R.id.index_submit)
        toastShown("农历日期不存在")
        // The submit button becoming enabled again shows that the form recovers after the error.
        waitUntil("button back") { main.view<Button>(R.id.index_submit).isEnabled }
    }

    @Test
    fun leap_month_reminder_and_confirm() {
        val main = AppDriver.startLoggedIn()
        main.view<RadioButton>(R.id.gender_male).performClick()
        main.view<RadioButton>(R.id.date_type_lunar).performClick()
        // Picking a month that has a leap variant makes the hint appear without any submit.
        main.pickDateAndTime(2023, 2, 10, 9, 0) // 2023 has a leap second month
        val hint = main.view<TextView>(R.id.index_leap_hint)
        val leapHint = main.getString(R.string.leap_month_has_hint, 2023, 2)
        // The expected hint is the string resource formatted with the year 2023 and month 2.
        waitUntil("leap hint") { hint.text.toString() == leapHint && hint.visibility == View.VISIBLE }
        // Unmarked, the submit asks; Cancel stops at the hint and opens nothing.
        main.click(R.id.index_submit)
        waitUntil("regular-month confirm") { ShadowDialog.getLatestDialog().let { it is androidx.appcompat.app.AlertDialog && it.isShowing } }
        press(BUTTON_NEGATIVE)
        waitUntil("submit back") { main.view<Button>(R.id.index_submit).isEnabled }
        assertEquals(leapHint, hint.text.toString())
        // No started activity proves that Cancel opened nothing.
        assertNull(shadowOf(AppDriver.app).nextStartedActivity)

        // Checked error: the third month has no leap variant, so turning the switch on asks; Cancel turns it off.
        main.pickDateAndTime(2023, 3, 10, 9, 0)
        val leap = main.view<Switch>(R.id.index_leap_month)
        // Setting isChecked in code fires the switch's change listener, so the confirm dialog
        // appears without a click.
        leap.isChecked = true
        waitUntil("leap confirm") { ShadowDialog.getLatestDialog().let { it is androidx.appcompat.app.AlertDialog && it.isShowing } }
        val ask = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        // The message is passed as the assertion text, so a failure shows what the dialog actually
        // said.
        assertTrue(ask, ask.startsWith("2023 年没有闰3月。"))
        press(BUTTON_NEGATIVE)
        waitUntil("switch off") { !leap.isChecked }

        // Continuing charts the regular second month.
        main.pickDateAndTime(2023, 2, 10, 9, 0)
        main.click(R.id.index_submit)
        waitUntil("regular-month confirm again") { ShadowDialog.getLatestDialog().let { it is androidx.appcompat.app.AlertDialog && it.isShowing } }
        // The positive button accepts the regular month, and follow then expects the detail
        // screen.
        press(BUTTON_POSITIVE)
        AppDriver.follow(ChartDetailActivity::class.java)
    }

    @Test
    fun birth_place_pickers_filter_and_send_the_place() {
        val u = Backend.newUser()
        val main = AppDriver.startLoggedIn(u)
        main.view<RadioButton>(R.id.gender_female).performClick()
        main.view<RadioButton>(R.id.date_type_solar).performClick()
        main.pickDateAndTime(1990, 5, 21, 8, 0)
        main.click(R.id.index_country)
        // Every country row left by the filter "美" must contain that character.
        assertTrue(pickFiltered("美").all { "美" in it })
        main.click(R.id.index_city)
        // Exactly one city, 洛杉矶, matches "洛杉", and it becomes the selection.
        assertEquals(listOf("洛杉矶"), pickFiltered("洛杉"))
        assertEquals("美国 洛杉矶", main.view<TextView>(R.id.index_country).text.toString() + " " + main.view<TextView>(R.id.index_city).text)
        main.click(R.id.index_submit)
        val detail = AppDriver.follow(ChartDetailActivity::class.java)
        detail.awaitChart()
        assertEquals("出生国家/地区：美国\n出生城市：洛杉矶", detail.view<TextView>(R.id.detail_info_birth_place).text.toString())
        // The chart was computed for Los Angeles: its time zone, standard meridian and longitude (+7 min).
        val tc = ChartSetup.data("GET", "/api/chart/detail?chartId=${detail.intent.getIntExtra("chartId", 0)}&userId=${u.id}", u)
            .getAsJsonObject("chartData").getAsJsonObject("timeCorrection")
        // The offset follows from 4 minutes of clock time per degree: -118.24 minus -120 is 1.76
        // degrees, giving 7.04 minutes, stored as 7. The same rule moves Beijing by (116.4-120)*4
        // = -14.4 minutes.
        assertEquals("America/Los_Angeles -120 -118.24 7", listOf("timezone", "standardLongitude", "longitude", "offsetMinutes")
            .joinToString(" ") { tc.get(it).asString })
    }

    @Test
    fun chart_list_shows_each_chart_and_opens_it() {
        val u = Backend.newUser()
        val main = AppDriver.startLoggedIn(u)
        // Checked error: no chart yet.
        main.selectTab(R.string.tab_chart)
        // The empty-list view is the only sign the test checks for a user with no charts.
        waitUntil("empty list") { main.view<View>(R.id.chart_empty).visibility == View.VISIBLE }

        val (_, chartId) = saveChart(u, "周一", "1990-05-21", "08:00", "女")
        // Leaving the chart tab and coming back is how the test gets the list to show the chart
        // saved after startup.
        main.selectTab(R.string.tab_panpan)
        main.selectTab(R.string.tab_chart)
        val row = main.rows(R.id.chart_list, 1).single()
        assertEquals(listOf("周一", "公历 1990-05-21 08:00 双子座", "农历 一九九〇年四月廿七 辰时 马"),
            listOf(R.id.item_chart_title, R.id.item_chart_sub_line1, R.id.item_chart_sub_line2).map { row.findViewById<TextView>(it).text.toString() })
        // The only chart the user has carries the default badge.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.item_chart_default_badge).visibility)
        row.performClick()
        val detail = AppDriver.follow(ChartDetailActivity::class.java)
        // The row opens the detail screen with the chart id and profile name as intent extras.
        assertEquals(chartId, detail.intent.getIntExtra("chartId", 0))
        assertEquals("周一", detail.intent.getStringExtra("profileName"))
    }

    @Test
    fun delete_a_chart() {
        val u = Backend.newUser()
        saveChart(u, "甲", "1990-05-21", "08:00", "女")
        // Only 乙's chart id is kept, because the error check at the end uses it.
        val (_, gone) = saveChart(u, "乙", "1985-11-02", "22:10", "男")
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_chart)
        // Waits for both rows, then clicks 甲's delete button; the confirm dialog follows.
        main.rows(R.id.chart_list, 2).row(R.id.item_chart_title, "甲").findViewById<View>(R.id.item_chart_delete).performClick()
        press(BUTTON_POSITIVE)
        val left = main.rows(R.id.chart_list, 1).single()
        assertEquals("乙", left.findViewById<TextView>(R.id.item_chart_title).text.toString())

        // Checked error: the chart is already gone on the server.
        Backend.call("DELETE", "/api/chart/delete?chartId=$gone&userId=${u.id}", token = u.token)
        left.findViewById<View>(R.id.item_chart_delete).performClick()
        press(BUTTON_POSITIVE)
        toastShown("命盘不存在")
    }

    @Test
    fun set_the_default_chart() {
        val u = Backend.newUser()
        val (_, first) = saveChart(u, "甲", "1990-05-21", "08:00", "女")
        saveChart(u, "乙", "1985-11-02", "22:10", "男")
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_chart)
        // Reads the default badges in screen order without waiting; callers wait around it.
        fun badges() = main.rows(R.id.chart_list).map { it.findViewById<View>(R.id.item_chart_default_badge).visibility == View.VISIBLE }
        // rows(…, 2) is called only so the list has two rows before badges() reads them again.
        assertEquals(listOf(false, true), main.rows(R.id.chart_list, 2).let { badges() }) // newest first; 甲 is the default
        // Its button is hidden in the list (the app's choice); the listener still sets the default.
        main.rows(R.id.chart_list).row(R.id.item_chart_title, "乙").findViewById<View>(R.id.item_chart_set_default).performClick()
        toastShown(main.getString(R.string.chart_set_default_success))
        waitUntil("badge moved") { badges() == listOf(true, false) }

        // Checked error: the chart is gone on the server.
        Backend.call("DELETE", "/api/chart/delete?chartId=$first&userId=${u.id}", token = u.token)
        // 甲 is still listed after its server-side deletion, so setting it as default reaches the
        // server's error.
        main.rows(R.id.chart_list).row(R.id.item_chart_title, "甲").findViewById<View>(R.id.item_chart_set_default).performClick()
        toastShown("命盘不存在")
    }

    @Test
    fun chart_detail_selects_a_palace_with_its_sanfang_sizheng() {
        val u = Backend.newUser()
        saveChart(u, "林晓", "1990-05-21", "08:00", "女")
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_chart)
        main.rows(R.id.chart_list, 1).single().performClick()
        val detail = AppDriver.follow(ChartDetailActivity::class.java)
        detail.awaitChart()
        assertEquals("姓名：林晓 性别：女", detail.view<TextView>(R.id.detail_info_name).text.toString() + " " + detail.view<TextView>(R.id.detail_info_gender).text)
        // The body palace's 身 mark stands out from its own background.
        val mark = detail.view<ViewGroup>(R.id.palaces_grid).let { g -> (0 until g.childCount).map { g.getChildAt(it).findViewById<TextView>(R.id.body_palace_mark) } }
            .single { it.visibility == View.VISIBLE }
        // The background must be a ColorDrawable, or the cast fails the test.
        assertTrue(mark.currentTextColor != (mark.background as android.graphics.drawable.ColorDrawable).color)
        // The expected notice is fetched from /api/price without a token.
        val notice = Backend.call("GET", "/api/price").getAsJsonObject("data").get("announcementText").asString
        waitUntil("announcement") { detail.view<TextView>(R.id.detail_notice).text.toString() == notice }

        // Branches in cycle order, 子 at 0 through 亥 at 11, so adding a step modulo 12 moves around
        // the board.
        val branches = "子丑寅卯辰巳午未申酉戌亥"
        val grid = detail.view<ViewGroup>(R.id.palaces_grid)
        // Reverses cellsByBranch so that a cell view gives back its branch.
        val branchOf = detail.cellsByBranch().entries.associate { (b, v) -> v to b }
        for (name in listOf("官禄", "命宫")) {
            // Finds the cell by the palace name among its texts.
            val cell = (0 until grid.childCount).map { grid.getChildAt(it) }.first { name in it.texts() }
            cell.performClick()
            // The palace, its opposite and its two trines (four branches apart) are joined by the lines.
            val b = branches.indexOf(branchOf.getValue(cell))
            // surroundedDisplayIndices holds grid child indices; each one is turned back into a
            // branch through its cell.
            val joined = detail.view<ConnectionLinesView>(R.id.connection_overlay).surroundedDisplayIndices!!.map { branchOf.getValue(grid.getChildAt(it)) }
            // Worked example: a palace at 寅 (index 2) must join 寅, 申 (+6), 午 (+4) and 戌 (+8). The
            // next line requires the selected palace to come first.
            assertEquals(listOf(0, 6, 4, 8).map { branches[(b + it) % 12].toString() }.toSet(), joined.toSet())
            assertEquals(branches[b].toString(), joined.first())
        }

        // Checked error: a chart the server does not hold leaves the birth-info card hidden.
        val missing = AppDriver.launch(ChartDetailActivity::class.java,
            Intent(AppDriver.app, ChartDetailActivity::class.java).putExtra("chartId", 999999).putExtra("userId", u.id))
        // The sleep gives the failing request time to return before idle runs its result on the
        // main thread.
        Thread.sleep(500)
        idle()
        assertEquals(View.GONE, missing.view<View>(R.id.detail_birth_info).visibility)
    }

    @Test
    fun a_lunar_profile_chosen_gives_the_chart_of_its_lunar_date() {
        val u = Backend.newUser()
        // The profile stores the lunar date 1990-04-27 with dateType lunar, so the chart depends
        // on the server converting it.
        ChartSetup.saveProfile(u, "林晓", "1990-04-27", "08:00", dateType = "lunar")
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_profile)
        // Selecting the profile on the profile tab fills the chart form; the next lines check that
        // its card is shown.
        main.rows(R.id.profile_list, 1).single().findViewById<View>(R.id.item_profile_select).performClick()
        idle()
        assertEquals(View.VISIBLE, main.view<View>(R.id.profile_selector).visibility)
        assertEquals("林晓", main.view<TextView>(R.id.profile_name).text.toString())
        main.click(R.id.index_submit)
        // 农历四月廿七 of 1990, the solar date that
        // calculate_a_chart_and_open_it_with_the_palaces_iztro_computes enters by hand.
        val detail = AppDriver.follow(ChartDetailActivity::class.java)
        detail.awaitChart()
        assertEquals("公历：1990-05-21 08:00 双子座", detail.view<TextView>(R.id.detail_info_solar).text.toString())
    }

    @Test
    fun profiles_list_select_edit_delete() {
        val u = Backend.newUser()
        ChartSetup.saveProfile(u, "母亲", "1962-03-08", "06:20")
        val selfId = ChartSetup.saveProfile(u, "自己", "1990-05-21", "08:00")
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_profile)
        // The list shows both seeded profiles, and the checks use the one named 自己.
        val self = main.rows(R.id.profile_list, 2).row(R.id.item_profile_name, "自己")
        assertEquals(main.getString(R.string.relation_self), self.findViewById<TextView>(R.id.item_profile_relation).text.toString())
        assertTrue("1990-05-21 08:00" in self.findViewById<TextView>(R.id.item_profile_info).text)

        // Edit: the edit screen saves, and the list reloads with the new name.
        self.findViewById<View>(R.id.item_profile_edit).performClick()
        val edit = AppDriver.follow(ProfileEditActivity::class.java)
        edit.type(R.id.pe_name, "我")
        edit.click(R.id.pe_save)
        waitUntil("edit saved") { edit.isFinishing }
        // Robolectric does not return results by itself, so the result is handed to main. It uses
        // the recorded start intent if there is one, or else the edit screen's own intent.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult?.intent ?: edit.intent, android.app.Activity.RESULT_OK, null)
        // Waits for the reload, since the new name appears only once the list has been fetched
        // again.
        waitUntil("renamed") { main.rows(R.id.profile_list).any { it.findViewById<TextView>(R.id.item_profile_name).text == "我" } }

        main.rows(R.id.profile_list).row(R.id.item_profile_name, "母亲").findViewById<View>(R.id.item_profile_delete).performClick()
        press(BUTTON_POSITIVE)
        toastShown(main.getString(R.string.delete_success))

        // Select: tab 1's chart form is filled from the profile.
        main.rows(R.id.profile_list, 1).single().findViewById<View>(R.id.item_profile_select).performClick()
        idle()
        assertTrue(ShadowToast.showedToast(main.getString(R.string.profile_selected_go_chart, "我")))
        assertEquals(listOf("我", "1990-05-21", "08:00"), listOf(R.id.index_name, R.id.index_birth_date, R.id.index_birth_time)
            .map { main.view<TextView>(it).text.toString() })
        // The form is filled with the profile's gender and leaves submit enabled.
        assertTrue(main.view<RadioButton>(R.id.gender_female).isChecked && main.view<Button>(R.id.index_submit).isEnabled)

        // Checked error: deleting a profile the server no longer has shows its message.
        main.selectTab(R.string.tab_profile)
        val last = main.rows(R.id.profile_list, 1).single()
        // The profile is removed on the server first, so the app's delete reaches a profile the
        // server no longer has.
        Backend.call("DELETE", "/api/profile/delete?profileId=$selfId&userId=${u.id}", token = u.token)
        last.findViewById<View>(R.id.item_profile_delete).performClick()
        press(BUTTON_POSITIVE)
        toastShown("资料不存在")
    }
}
