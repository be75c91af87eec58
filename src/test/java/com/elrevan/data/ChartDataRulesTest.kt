/*
 * Tests the app's chart display helpers. Palaces are formatted from a chart that the test backend
 * calculates, and each palace is matched to its display cell by earthly branch. Lunar date text,
 * two-hour slots and paragraph splitting of flow text are checked as well.
 */
package com.elrevan.data

import com.elrevan.testing.Backend
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that chart display rests on: palaces of an iztro chart, lunar dates, flow text. */
@RunWith(RobolectricTestRunner::class)
class ChartDataRulesTest {

    /**
     * Each call registers a new user and asks for a solar-date chart in Asia/Shanghai at standard
     * longitude 120. Only the data object of the answer is returned.
     */
    private fun calculate(date: String, time: String, gender: String): JsonObject {
        val user = Backend.newUser()
        val res = Backend.call("POST", "/api/chart/calculate", JsonObject().apply {
            addProperty("date", date)
            addProperty("time", time)
            addProperty("gender", gender)
            addProperty("isLeapMonth", false)
            addProperty("dateType", "solar")
            addProperty("timezone", "Asia/Shanghai")
            addProperty("standardLongitude", 120.0)
        }, user.token)
        return res.getAsJsonObject("data")
    }

    @Test
    fun formatPalaces_places_each_iztro_palace_in_its_branch_cell_with_its_stars_and_minor_luck_ages() {
        val chart = calculate("1990-05-21", "08:30", "女")
        val palaces = ChartFormatter.formatPalaces(chart)
        assertEquals(12, palaces.size)
        // 巳 takes the top-left cell of the 4x4 grid, 亥 the bottom-right one.
        assertEquals(0 to 0, ChartFormatter.getGridPosition(palaces.indexOfFirst { it.earthlyBranch == "巳" }))
        assertEquals(3 to 3, ChartFormatter.getGridPosition(palaces.indexOfFirst { it.earthlyBranch == "亥" }))
        for (p in chart.getAsJsonArray("palaces").map { it.asJsonObject }) {
            val branch = p.get("earthlyBranch").asString
            val shown = palaces.single { it.earthlyBranch == branch }
            // The backend's 仆役 is displayed as 交友, so the expected name is mapped before
            // comparing.
            val name = p.get("name").asString.let { if (it == "仆役") "交友" else it }
            assertEquals(name, shown.name)
            assertEquals(p.get("heavenlyStem").asString, shown.heavenlyStem)
            val majors = p.getAsJsonArray("majorStars").map { it.asJsonObject.get("name").asString }
            // A cell may list more stars than the major ones, so only containment of every major
            // star is checked.
            assertTrue("$branch: $majors in ${shown.allStars}", shown.allStars.map { it.name }.containsAll(majors))
            // The app computes the minor-luck (小限) ages itself; they must agree with iztro's.
            val ages = p.getAsJsonArray("ages").map { it.asInt }.filter { it <= 84 }.take(7)
            assertEquals(branch, ages.joinToString(","), shown.agesText)
            assertEquals(p.get("isBodyPalace").asBoolean, shown.isBodyPalace)
        }
    }

    @Test
    fun lunar_dates_and_time_slots_read_in_chinese() {
        assertEquals("一九九〇年四月廿七", LunarDisplay.formatLunarDateForDisplay("1990-4-27"))
        assertEquals("二〇〇一年腊月初一", LunarDisplay.formatLunarDateForDisplay("2001-12-1"))
        // Slash-separated text is returned unchanged by the lunar formatter. formatSolarYmd
        // accepts slashes and pads month and day to two digits.
        assertEquals("1990/4/27", LunarDisplay.formatLunarDateForDisplay("1990/4/27"))
        assertEquals("1990-04-07", LunarDisplay.formatSolarYmd("1990/4/7"))
        // 子时 includes 23:30, while 22:59 still falls in 亥时.
        assertEquals("子时", LunarDisplay.timeStrToTimeSlot("23:30"))
        assertEquals("丑时", LunarDisplay.timeStrToTimeSlot("01:00"))
        assertEquals("亥时", LunarDisplay.timeStrToTimeSlot("22:59"))
    }

    @Test
    fun flow_text_starts_each_numbered_item_on_its_own_paragraph() {
        // Each numbered marker starts a new paragraph with a two full-width space indent. The 3.5
        // inside an item is not taken for a marker.
        assertEquals(
            "　　本月平稳。\n　　1. 事业稳步上升，收入3.5成。\n　　2. 财运平平。",
            FlowAnalysisDisplay.formatFlowAnalysisDisplayText("本月平稳。1. 事业稳步上升，收入3.5成。2. 财运平平。"),
        )
        // Half-width (2) becomes full-width （2）, and the space after it is dropped.
        assertEquals(
            "　　总述。\n　　（2）忌急，守成。",
            FlowAnalysisDisplay.formatFlowAnalysisDisplayText("总述。(2) 忌急，守成。"),
        )
        // Chinese numerals followed by 、 also split paragraphs, and a space is inserted after the
        // 、.
        assertEquals(
            "　　总述。\n　　一、 事业顺遂。\n　　二、 财运平平。",
            FlowAnalysisDisplay.formatFlowAnalysisDisplayText("总述。一、事业顺遂。二、财运平平。"),
        )
    }
}
