/*
 * Edits a lunar-dated birth profile end to end. The profile is saved through the backend, opened
 * from the profiles tab and saved again from the edit screen. The first save, with the leap-month
 * switch off, brings up a confirm dialog. Cancelling it leaves a hint instead of saving. With the
 * switch on, the save finishes with RESULT_OK, and the backend holds the new name.
 */
package com.elrevan.ui.profile

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Editing a birth profile from the profiles tab, with the leap-month check of lunar dates. */
@RunWith(RobolectricTestRunner::class)
class ProfileEditJobsTest {

    @Test
    fun edit_birth_profile() {
        val user = Backend.newUser()
        // A lunar birth in the second month of 2023, a year with a leap second month.
        Backend.call("POST", "/api/profile/save", JsonObject().apply {
            addProperty("userId", user.id); addProperty("name", "王五"); addProperty("gender", "男")
            addProperty("birthDate", "2023-02-10"); addProperty("birthTime", "08:30"); addProperty("dateType", "lunar")
            addProperty("isLeapMonth", false); addProperty("relation", "本人")
            addProperty("birthCountry", "中国"); addProperty("birthCity", "北京")
        }, user.token)
        val main = startLoggedIn(user)
        main.selectTab(R.string.tab_profile)
        // The list loads from the backend, so the test waits for a row's edit control. The new
        // user has one profile, so the first match is this one.
        waitUntil("profile list") { main.findViewById<View>(R.id.item_profile_edit) != null }
        main.click(R.id.item_profile_edit)
        val edit = follow(ProfileEditActivity::class.java)

        // Unmarked, the save asks whether the regular month is meant; Cancel stops at the hint.
        edit.click(R.id.pe_save)
        waitUntil("regular-month confirm") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancel does not save. The message then names the year and the month that has a leap
        // counterpart, 2023 and 2 here.
        waitUntil("leap-month hint") { edit.view<TextView>(R.id.pe_message).text == app.getString(R.string.leap_month_has_hint, 2023, 2) }
        edit.view<Switch>(R.id.pe_leap_month).isChecked = true
        edit.type(R.id.pe_name, "王五五")
        edit.click(R.id.pe_save)
        // With the switch on and the name changed, the save goes through without the prompt and
        // finishes the screen.
        waitUntil("saved") { edit.isFinishing }
        assertEquals(app.getString(R.string.save_success), latestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Reads the first profile back from the backend. The new user has only this one, and its
        // JSON text must hold the new name.
        val saved = Backend.call("GET", "/api/profile/list?userId=${user.id}", null, user.token).getAsJsonArray("data")[0].asJsonObject
        assertTrue(saved.toString(), saved.toString().contains("王五五"))
    }
}
