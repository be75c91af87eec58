/*
 * Drives the main window and the My tab under Robolectric against the test backend. Each test logs
 * in, mostly as a new backend user, works views and dialogs, and then checks toasts, view texts,
 * preferences and the backend's own answers. The dialog helpers walk the newest dialog's view tree
 * to find fields and texts. Expected strings come from the app's resources through str, so wording
 * changes in resources do not break the tests. Several checks call the backend directly, by
 * logging in or listing records, to prove that a UI action changed the account and not just the
 * screen.
 */
package com.elrevan.ui.main

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elrevan.R
import com.elrevan.testing.AppDriver.app
import com.elrevan.testing.AppDriver.click
import com.elrevan.testing.AppDriver.follow
import com.elrevan.testing.AppDriver.idle
import com.elrevan.testing.AppDriver.launch
import com.elrevan.testing.AppDriver.loginAs
import com.elrevan.testing.AppDriver.startApp
import com.elrevan.testing.AppDriver.latestToast
import com.elrevan.testing.AppDriver.startLoggedIn
import com.elrevan.testing.AppDriver.type
import com.elrevan.testing.AppDriver.view
import com.elrevan.testing.AppDriver.waitUntil
import com.elrevan.testing.Backend
import com.elrevan.testing.AppDriver.selectTab
import com.elrevan.ui.feedback.FeedbackActivity
import com.elrevan.ui.login.LoginActivity
import com.elrevan.ui.my.ChangePasswordActivity
import com.elrevan.util.PrivacyConsentHelper
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main window and the My tab: tabs, overview, check-in, account fields, orders, ledger... */
@RunWith(RobolectricTestRunner::class)
class MyJobsTest {

    /**
     * Resolves an app string with format arguments, so expected texts follow the app's resources.
     */
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * The app's own preferences file. Tests read userId from it to see whether a login is stored,
     * and remove it to start without one.
     */
    private val prefs get() = app.getSharedPreferences("elrevan", Context.MODE_PRIVATE)
    private fun awaitToast(text: String) = waitUntil("toast $text") { latestToast() == text }
    private fun text(a: MainActivity, id: Int) = a.view<TextView>(id).text.toString()
    /**
     * Logs in straight against the backend and returns its success flag. Password changes and
     * account deletion are therefore checked at the server.
     */
    private fun canLogin(user: Backend.User, password: String) = Backend.call("POST", "/api/user/login",
        JsonObject().apply { addProperty("username", user.username); addProperty("password", password) }).get("success").asBoolean

    /**
     * Reads each bottom tab's label in tab order. The !! assumes every index below tabCount has a
     * tab.
     */
    private fun MainActivity.tabTitles(): List<String> {
        val tabs = view<TabLayout>(R.id.bottom_tabs)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /** From the app's start to the My tab. */
    private fun openMy(user: Backend.User = Backend.newUser()): MainActivity {
        val main = startLoggedIn(user)
        main.selectTab(R.string.tab_my)
        // The tab's content may appear after selection, so the wait is on the login-type row of
        // the My tab.
        waitUntil("My tab") { main.findViewById<View>(R.id.my_login_type) != null }
        return main
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Collects the dialog's whole view tree depth-first, starting from its window's decor view, so
     * tests can find views that have no known id.
     */
    private fun Dialog.views(): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) { out += v; if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(window!!.decorView)
        return out
    }
    private fun Dialog.texts() = views().filterIsInstance<TextView>().map { it.text.toString() }
    /** Types into the dialog's field and presses its positive button. */
    private fun Dialog.enter(value: String) {
        // Assumes the first EditText in the dialog is the field to fill.
        views().filterIsInstance<EditText>().first().setText(value)
        (this as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the dialog's check or save run before the caller reads toasts and rows.
        idle()
    }

    @Test
    fun main_tabs() {
        val main = startLoggedIn()
        // The tab list arrives with app-config after start, so the test waits for all 8 titles
        // before comparing their order.
        waitUntil("app-config") { main.tabTitles().size == 8 }
        assertEquals(listOf(R.string.tab_panpan, R.string.tab_chart, R.string.tab_ai_advisor, R.string.tab_divination,
            R.string.tab_liuren, R.string.tab_profile, R.string.tab_archives, R.string.tab_my).map { str(it) }, main.tabTitles())
        // Without a stored login the main window sends the user to the login screen.
        prefs.edit().remove("userId").commit()
        // With userId removed, a newly launched MainActivity finishes at once, and follow then
        // expects the login screen it started.
        assertTrue(launch(MainActivity::class.java).isFinishing)
        follow(LoginActivity::class.java)
    }

    @Test
    fun my_overview() {
        val user = Backend.newUser()
        val main = openMy(user)
        // A username account shows the username as read-only and offers to add the phone that is
        // not set.
        assertEquals(str(R.string.login_type, str(R.string.login_type_username)), text(main, R.id.my_login_type))
        assertEquals(user.username, text(main, R.id.my_username_value))
        assertEquals(str(R.string.login_account_readonly), text(main, R.id.my_username_action))
        assertEquals(str(R.string.not_set), text(main, R.id.my_phone_value))
        assertEquals(str(R.string.add), text(main, R.id.my_phone_action))
        // A new user is expected to start with 3 remaining uses. Balance and membership load after
        // the tab opens, so both are polled.
        waitUntil("balance") { text(main, R.id.my_balance) == str(R.string.remaining_times_value_int_fmt, 3) }
        waitUntil("membership") { text(main, R.id.my_vip_badge) == str(R.string.open_member) }
    }

    @Test
    fun daily_checkin() {
        val main = openMy()
        main.click(R.id.my_checkin)
        // The first check-in rewards 1 use, so the balance goes from 3 to 4 and the tip switches
        // to the done text.
        awaitToast(str(R.string.checkin_reward, 1))
        assertEquals(str(R.string.checkin_tip_done, 1), text(main, R.id.my_checkin_tip))
        waitUntil("new balance") { text(main, R.id.my_balance) == str(R.string.remaining_times_value_int_fmt, 4) }
        main.click(R.id.my_checkin)
        // A second check-in on the same day only gives the already-checked-in toast.
        assertEquals(str(R.string.today_checked_in), latestToast())
    }

    @Test
    fun account_fields() {
        val user = Backend.newUser()
        val main = openMy(user)
        main.click(R.id.my_phone_action)
        dialog().enter("12345")
        // A 5-digit number fails the 11-digit check, so a toast shows and nothing is saved.
        assertEquals(str(R.string.phone_11_toast), latestToast())
        // Builds an 11-digit number from 137 plus the last 8 digits of nanoTime, for example
        // …123456789 gives 13723456789. This makes it unlikely that repeated runs reuse a bound
        // phone.
        val phone = "137" + System.nanoTime().toString().takeLast(8)
        main.click(R.id.my_phone_action)
        dialog().enter(phone)
        awaitToast(str(R.string.save_success))
        assertEquals(phone, text(main, R.id.my_phone_value))
        // After a successful save, the row shows the number and its action changes from Add to
        // Modify.
        assertEquals(str(R.string.modify), text(main, R.id.my_phone_action))

        main.click(R.id.my_email_action)
        dialog().enter("no-at-sign")
        // An address without an at sign fails the format check with a toast.
        assertEquals(str(R.string.email_format_toast), latestToast())
        main.click(R.id.my_email_action)
        dialog().enter("${user.username}@mail.example")
        waitUntil("email row") { text(main, R.id.my_email_value) == "${user.username}@mail.example" }
        // Logging in by phone with the account's password proves that the backend bound the phone
        // to this user id.
        val login = Backend.call("POST", "/api/user/login",
            JsonObject().apply { addProperty("phone", phone); addProperty("password", user.password) })
        assertEquals(user.id, login.get("userId").asInt)
    }

    @Test
    fun order_records() {
        val user = Backend.newUser()
        val main = openMy(user)
        main.click(R.id.my_orders)
        // With no orders, the orders button only shows a toast and no dialog.
        awaitToast(str(R.string.no_orders))
        // Creates a pending order for 2 uses through the payment API, so the list has one known
        // entry.
        val order = Backend.call("POST", "/api/payment/create", JsonObject().apply {
            addProperty("userId", user.id); addProperty("productType", "times"); addProperty("quantity", 2)
            addProperty("client", "app")
        }, user.token).getAsJsonObject("data").get("orderNo").asString

        main.click(R.id.my_orders)
        // dialog() has a non-null return type, so a missing latest dialog throws. runCatching
        // turns that into false until the order list shows.
        waitUntil("orders dialog") { runCatching { dialog().findViewById<View>(R.id.order_item_no) != null }.getOrDefault(false) }
        val list = dialog()
        // The row shows only the tail of the order number, so the check is that its text ends with
        // the last 12 characters.
        assertTrue(list.findViewById<TextView>(R.id.order_item_no).text.endsWith(order.takeLast(12)))
        assertEquals(str(R.string.order_status_pending), list.findViewById<TextView>(R.id.order_item_status).text.toString())
        list.findViewById<Button>(R.id.order_item_delete).performClick()
        idle()
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { ShadowToast.showedToast(str(R.string.deleted)) }
        // The backend list is empty afterwards, so the order was removed at the server too.
        val left = Backend.call("GET", "/api/payment/orders?userId=${user.id}", null, user.token).getAsJsonArray("data")
        assertEquals(0, left.size())
    }

    @Test
    fun balance_ledger() {
        val user = Backend.newUser()
        Backend.call("POST", "/api/user/checkin", JsonObject().apply { addProperty("userId", user.id) }, user.token)
        val chartId = Backend.saveChart(user)
        // The analysis needs the saved chart's id. Its cost is the spending that the ledger is
        // expected to list.
        Backend.call("POST", "/api/analyze", JsonObject().apply { addProperty("chartId", chartId); addProperty("userId", user.id) }, user.token)
        val main = openMy(user)
        main.click(R.id.my_balance_ledger)
        // The dialog lists spending: the overall analysis (2 of 3 + 1), not the check-in.
        waitUntil("ledger dialog") { runCatching { dialog().texts().contains("命盘整体分析") }.getOrDefault(false) }
        val texts = dialog().texts()
        assertTrue(texts.contains(str(R.string.ledger_times_spent, 2)))
        // The remaining line is the label and the formatted count joined by a single space, so
        // both resources must keep that shape.
        assertTrue(texts.contains(str(R.string.remaining_times_with_value) + " " + str(R.string.remaining_times_value_int_fmt, 2)))
        assertFalse(texts.contains("每日签到"))
    }

    @Test
    fun customer_service() {
        val main = openMy()
        main.click(R.id.my_service)
        dialog().findViewById<Button>(R.id.service_copy_wechat).performClick()
        assertEquals(str(R.string.copied), latestToast())
        // Reads the copied text back from the clipboard. The dialog's WeChat line must be built
        // from that same value.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(dialog().texts().contains(str(R.string.customer_service_wechat, clip)))
    }

    @Test
    fun feedback() {
        openMy().click(R.id.my_feedback)
        val feedback = follow(FeedbackActivity::class.java)
        feedback.click(R.id.btn_submit)
        // Submitting empty content only gives a toast and keeps the screen open.
        assertEquals(str(R.string.input_feedback_content), latestToast())
        feedback.type(R.id.et_content, "希望增加夜间模式")
        feedback.click(R.id.btn_submit)
        waitUntil("submitted") { feedback.isFinishing }
        assertEquals(str(R.string.submit_success), latestToast())
    }

    @Test
    fun change_password() {
        val user = Backend.newUser()
        openMy(user).click(R.id.my_change_pwd)
        val cp = follow(ChangePasswordActivity::class.java)
        cp.click(R.id.cp_send_sms)
        // The new user has no phone, so asking for an SMS code is refused with a toast.
        assertEquals(str(R.string.bind_phone_before_sms), latestToast())
        cp.type(R.id.cp_old, user.password)
        cp.type(R.id.cp_new, "changed88")
        cp.type(R.id.cp_confirm, "changed89")
        cp.click(R.id.cp_submit)
        // The new password and its confirmation differ, so the submit stops with a mismatch toast.
        assertEquals(str(R.string.password_mismatch), latestToast())
        cp.type(R.id.cp_confirm, "changed88")
        cp.click(R.id.cp_submit)
        waitUntil("changed") { cp.isFinishing }
        assertEquals(str(R.string.password_changed), latestToast())
        // The backend accepts the new password, so the change reached the server.
        assertTrue(canLogin(user, "changed88"))
    }

    @Test
    fun delete_account() {
        val user = Backend.newUser()
        val main = openMy(user)
        main.click(R.id.my_delete_account)
        dialog().enter("not-my-password")
        // A wrong password keeps the account and only shows a toast.
        awaitToast(str(R.string.delete_account_password_wrong))
        main.click(R.id.my_delete_account)
        dialog().enter(user.password)
        // The right password leads to the login screen. Stored userId is cleared, but privacy
        // consent stays agreed, and the backend refuses the old credentials.
        follow(LoginActivity::class.java)
        assertEquals(0, prefs.getInt("userId", 0))
        assertTrue(PrivacyConsentHelper.isAgreed(app))
        assertFalse(canLogin(user, user.password))
    }

    @Test
    fun logout() {
        val main = openMy()
        main.click(R.id.my_logout)
        follow(LoginActivity::class.java)
        // Logging out finishes the main window and clears the stored userId, while consent stays.
        assertTrue(main.isFinishing)
        assertEquals(0, prefs.getInt("userId", 0))
        assertTrue(PrivacyConsentHelper.isAgreed(app))
    }

    @Test
    fun usage_tracking_after_consent() {
        // Tracking keeps its own preferences file. A visitor_id there shows that tracking has
        // started.
        val tracking = app.getSharedPreferences("elrevan_tracking", Context.MODE_PRIVATE)
        // Before consent nothing is sent: no visitor id has been made yet.
        startApp()
        assertFalse(tracking.contains("visitor_id"))
        val user = Backend.newUser()
        loginAs(user)
        // After loginAs the visitor id must exist; the !! fails the test otherwise.
        val visitor = tracking.getString("visitor_id", null)!!
        // Polls a backend test endpoint for this visitor's events until a page-entry event carries
        // the logged-in user's id. The isJsonNull check skips events recorded without a user.
        waitUntil("page visits tracked") {
            Backend.call("GET", "/__test/tracking/events?visitorId=$visitor").getAsJsonArray("data")
                .map { it.asJsonObject }.any { it.get("actionType").asString == "进入页面" && !it.get("userId").isJsonNull && it.get("userId").asInt == user.id }
        }
    }
}
