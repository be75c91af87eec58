/*
 * Checks the pieces the chart list and the detail lines are built on, by calling them directly
 * instead of going through screens. The first test turns the server's chart list into rows, and
 * the second loads the default chart and each profile's charts, both after seeding through the
 * backend replacement. The third lays out the 4×4 board as rectangles and runs
 * ChartConnectionHelper for every branch.
 */
package com.elrevan.ui.main

import android.graphics.RectF
import com.elrevan.testing.AppDriver
import com.elrevan.testing.Backend
import com.elrevan.ui.chart.ChartConnectionHelper
import com.elrevan.ui.main.ChartSetup.saveChart
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the chart list and the detail lines rest on. */
@RunWith(RobolectricTestRunner::class)
class ChartListRulesTest {

    @Test
    fun chart_rows_read_the_list_in_both_shapes_mark_the_default_and_skip_rows_without_id() {
        val u = Backend.newUser()
        val first = saveChart(u, "甲", "1990-05-21", "08:00", "女").second
        val second = saveChart(u, "乙", "1985-11-02", "08:00", "女").second
        val listed = Backend.call("GET", "/api/chart/list?userId=${u.id}", token = u.token).getAsJsonArray("data")
        // An entry with no chart id is appended; the expected rows hold only the two saved charts,
        // so it must be skipped.
        listed.add(JsonObject().apply { addProperty("solarDate", "2000-1-1") })
        // The same data is passed once as a Gson JsonArray and once as a plain List decoded by
        // Gson, the two shapes the conversion accepts.
        for (data in listOf<Any>(listed, Gson().fromJson(listed, List::class.java))) {
            val rows = ChartFragment().listChartsDataToRows(data, "某人", second)
            // 乙, saved second, comes first, and the default flag follows the id passed as the
            // third argument.
            assertEquals(listOf(second to true, first to false), rows.map { it.chartId to it.isDefault })
            assertEquals(listOf("1985-11-02", "1985-9-20", "辰时", "天蝎座", "牛"),
                rows[0].let { listOf(it.solarDisplay, it.lunarDate, it.timeSlotName, it.constellation, it.zodiac) })
        }
    }

    @Test
    fun fallback_list_reads_the_default_chart_from_data_chartId_and_each_profiles_own_charts() {
        val u = Backend.newUser()
        val made = listOf(saveChart(u, "甲", "1990-05-21", "08:00", "女"), saveChart(u, "乙", "1985-11-02", "08:00", "女"))
        // The token is written to the "elrevan" preferences before the loaders run, since they are
        // given only the user id.
        AppDriver.app.getSharedPreferences("elrevan", 0).edit().putString("token", u.token).commit()
        runBlocking {
            // The first saved chart is the default; the server sends it as data.chartId.
            val def = loadUserDefaultChartId(u.id)
            assertEquals(made[0].second, def)
            // zip pairs each profile id with its name, in the order the profiles were saved.
            val rows = loadAllCharts(made.map { it.first }.zip(listOf("甲", "乙")), u.id, ChartFragment(), def)
            assertEquals(listOf(Triple("甲", made[0].second, true), Triple("乙", made[1].second, false)),
                rows.map { Triple(it.profileName, it.chartId, it.isDefault) })
        }
    }

    @Test
    fun sanfang_sizheng_lines_cross_no_other_palace_of_the_board() {
        // The 4×4 board, 巳午未申 on top and 寅丑子亥 at the bottom; cells 100 wide with 4 px gaps.
        val board = "巳午未申辰  酉卯  戌寅丑子亥"
        // Worked example: board index 4 (辰) sits in column 0, row 1, giving RectF(0, 104, 100,
        // 204). The spaces get no rectangle.
        val rect = board.withIndex().filter { it.value != ' ' }.associate { (i, b) ->
            b to RectF(i % 4 * 104f, i / 4 * 104f, i % 4 * 104f + 100f, i / 4 * 104f + 100f)
        }
        val branches = "子丑寅卯辰巳午未申酉戌亥"
        for (b in branches.indices) {
            val cause = rect.getValue(branches[b])
            // Each branch joins its opposite (+6) and its two trines (+4, +8), and every other
            // palace on the board is an obstacle for that line.
            val targets = listOf(6, 4, 8).map { branches[(b + it) % 12] }.map { t ->
                rect.getValue(t) to rect.filterKeys { it != t && it != branches[b] }.values.toList()
            }
            // When no common start point on the cause's boundary is found, each line is computed
            // from the two rectangles alone.
            val start = ChartConnectionHelper.getBestCommonStartOnBoundary(cause, targets)
            for ((target, others) in targets) {
                // The !! makes the test fail when no clear line exists between the cause and a
                // target.
                val (s, e) = (if (start != null) ChartConnectionHelper.calculateConnectionFromPoint(start, target, others)
                else ChartConnectionHelper.calculateConnectionPoints(cause, target, others))!!
                for (o in others) {
                    assertFalse("${branches[b]}: $s-$e crosses $o", ChartConnectionHelper.lineIntersectsRect(s.first, s.second, e.first, e.second, o))
                }
            }
        }
    }
}
