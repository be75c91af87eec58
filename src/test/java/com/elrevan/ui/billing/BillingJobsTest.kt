package com.elrevan.ui.billing

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrevan.R
import com.elrevan.testing.AppDriver
import com.elrevan.testing.AppDriver.click
import com.elrevan.testing.AppDriver.view
import com.elrevan.testing.AppDriver.waitUntil
import com.elrevan.testing.Backend
import com.elrevan.testing.Backend.json
import com.elrevan.testing.Backend.saveChart
import com.elrevan.testing.AppDriver.selectTab
import com.elrevan.ui.chart.AnalysisActivity
import com.elrevan.ui.chart.ChartDetailActivity
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowToast

/** The billing jobs, each run from the app's start against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class BillingJobsTest {

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private fun View.texts(): List<String> = all().mapNotNull { (it as? TextView)?.text?.toString() }

    private fun Dialog.tap(text: String) {
        window!!.decorView.all().first { (it as? TextView)?.text?.toString() == text }.performClick()
        AppDriver.idle()
    }

    private fun openDialog(what: String, text: String): Dialog {
        waitUntil(what) { ShadowDialog.getLatestDialog()?.let { it.isShowing && text in it.window!!.decorView.texts() } == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun orders(u: Backend.User): List<JsonObject> =
        Backend.call("GET", "/api/payment/orders?userId=${u.id}", token = u.token).getAsJsonArray("data").map { it.asJsonObject }

    @Test
    fun buy_times_from_my_then_balance_after_paying() {
        val u = Backend.newUser()
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_my)
        waitUntil("balance") { main.view<TextView>(R.id.my_balance).text.toString() == "3 次" }
        main.click(R.id.my_purchase)

        // Packages or a typed quantity; total = unit price x quantity; both channels offered by payment/methods.
        val dialog = openDialog("purchase dialog", main.getString(R.string.purchase_times_title))
        dialog.tap("10 次")
        assertTrue("合计：¥100.00" in dialog.window!!.decorView.texts())

        // WeChat: the order is created and WeChat is reached, which is not installed here: unpaid.
        dialog.tap(main.getString(R.string.payment_option_wechat))
        waitUntil("wechat outcome") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.wechat_pay_failed) }
        val wechat = orders(u).single()
        assertEquals(listOf("times", "10", "100", "pending", "wechat"),
            listOf("orderType", "quantity", "amount", "status", "paymentMethod").map { wechat.get(it).asString })

        // A test marks that order paid; the next payment attempt (Alipay, cancelled here) refreshes the balance.
        Backend.markPaid(wechat.get("orderNo").asString)
        dialog.tap(main.getString(R.string.payment_option_alipay))
        waitUntil("dialog closed after the alipay attempt") { !dialog.isShowing }
        waitUntil("balance refreshed") { main.view<TextView>(R.id.my_balance).text.toString() == "13 次" }
        val alipay = orders(u).first()
        assertEquals(listOf("alipay", "pending"), listOf(alipay.get("paymentMethod").asString, alipay.get("status").asString))
    }

    // ---------- a chart with an overall report shown as a preview ----------

    /** A chart and its overall report asked for earlier (2 of the 3 starting times). */
    private fun chartWithOverall(u: Backend.User, personality: Boolean = false): Int {
        val chartId = saveChart(u)
        val rid = Backend.call("POST", "/api/analyze", json("chartId" to chartId, "userId" to u.id, "isPersonalityReport" to personality), u.token).get("resultId").asInt
        Backend.call("GET", "/api/analysis/status?resultId=$rid&userId=${u.id}", token = u.token)
        return chartId
    }

    /** From the app's start: chart tab, the chart's row, chart detail, "进入分析", then the report's unlock button. */
    private fun openReportUnlock(u: Backend.User, personality: Boolean = false): AnalysisActivity {
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_chart)
        val list = main.view<RecyclerView>(R.id.chart_list)
        waitUntil("chart row") { list.adapter?.itemCount == 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 2000)
        list.getChildAt(0).performClick()
        AppDriver.follow(ChartDetailActivity::class.java).click(R.id.btn_analysis)
        val a = AppDriver.follow(AnalysisActivity::class.java)
        if (personality) {
            waitUntil("report modes") { a.findViewById<View>(R.id.report_mode_seg).visibility == View.VISIBLE }
            a.click(R.id.report_mode_personality)
        }
        waitUntil("report preview") { a.findViewById<View>(R.id.report_unlock_btn) != null }
        a.click(R.id.report_unlock_btn)
        return a
    }

    private fun reportCut(a: AnalysisActivity) = a.findViewById<View>(R.id.report_unlock_hint) != null

    /** The device's own record that this chart's personality report is unlocked. */
    private fun personalityUnlockedHere(a: AnalysisActivity, chartId: Int) =
        a.getSharedPreferences("elrevan", android.content.Context.MODE_PRIVATE).getBoolean("elrevan_personality_unlocked_$chartId", false)

    private fun press(dialog: Dialog, which: Int) {
        (dialog as AlertDialog).getButton(which).performClick()
        AppDriver.idle()
    }

    @Test
    fun unlock_a_report_with_times() {
        val u = Backend.newUser()
        val chartId = chartWithOverall(u, personality = true)
        val a = openReportUnlock(u, personality = true)
        press(openDialog("deduct confirmation", a.getString(R.string.analysis_report_unlock_ask)), DialogInterface.BUTTON_POSITIVE)
        waitUntil("unlocked") { ShadowToast.showedToast(a.getString(R.string.analysis_report_unlock_success)) && !reportCut(a) }
        assertTrue(personalityUnlockedHere(a, chartId))
        assertEquals(0, Backend.call("GET", "/api/user/balance?userId=${u.id}", token = u.token).getAsJsonObject("data").get("balance").asInt)
    }

    @Test
    fun unlock_a_report_by_paying() {
        val u = Backend.newUser()
        val chartId = chartWithOverall(u)
        Backend.call("POST", "/api/user/consume", json("amount" to 1), u.token)
        val a = openReportUnlock(u)

        // No times left: the pay dialog; the order is created and Alipay is reached, which answers "not paid".
        val dialog = openDialog("pay dialog", a.getString(R.string.payment_option_alipay))
        val shownPrice = dialog.window!!.decorView.texts().firstNotNullOf { Regex("需支付 (\\S+) 元").find(it)?.groupValues?.get(1) }
        dialog.tap(a.getString(R.string.payment_option_alipay))
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        waitUntil("report order") { orders(u).isNotEmpty() }
        val order = orders(u).single()
        // The order charges the price that the dialog showed.
        assertEquals(listOf("report_unlock", "$chartId", "pending", "alipay", shownPrice),
            listOf("orderType", "chartId", "status", "paymentMethod").map { order.get(it).asString } +
                com.elrevan.api.FriendlyError.formatAnalysisTimesAmount(order.get("amount").asDouble))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(reportCut(a))

        // A test marks the order paid: unlocking again finds the report unlocked and shows it whole.
        Backend.markPaid(order.get("orderNo").asString)
        a.click(R.id.report_unlock_btn)
        waitUntil("report shown whole") { !reportCut(a) }
    }

    @Test
    fun personality_report_stays_locked_until_the_server_has_the_payment() {
        val u = Backend.newUser()
        val chartId = chartWithOverall(u, personality = true)
        Backend.call("POST", "/api/user/consume", json("amount" to 1), u.token)
        val a = openReportUnlock(u, personality = true)

        // WeChat, then Alipay: each order is created and stays unpaid, and the report stays locked.
        for ((i, channel) in listOf(R.string.payment_option_wechat, R.string.payment_option_alipay).withIndex()) {
            if (i > 0) a.click(R.id.report_unlock_btn)
            val dialog = openDialog("pay dialog", a.getString(R.string.payment_option_alipay))
            dialog.tap(a.getString(channel))
            press(dialog, DialogInterface.BUTTON_POSITIVE)
            waitUntil("order ${i + 1}") { orders(u).size == i + 1 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(reportCut(a))
            assertFalse(personalityUnlockedHere(a, chartId))
        }
        assertEquals(listOf("alipay", "wechat"), orders(u).map { it.get("paymentMethod").asString })

        // A test marks the order paid: the next unlock finds it on the server and shows the report whole.
        Backend.markPaid(orders(u).first().get("orderNo").asString)
        a.click(R.id.report_unlock_btn)
        waitUntil("report shown whole") { !reportCut(a) && personalityUnlockedHere(a, chartId) }
    }

    @Test
    fun buy_membership_where_the_code_opens_it() {
        val u = Backend.newUser()
        val chartId = saveChart(u)
        // The user's own earlier use: the balance spent, then the 3 free advisor questions.
        Backend.call("POST", "/api/user/consume", json("amount" to 3), u.token)
        repeat(3) {
            Backend.call("POST", "/api/ai-advisor/ask", json("question" to "第${it + 1}个问题是什么？", "chartId" to chartId, "mode" to "prediction"), u.token)
        }
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_ai_advisor)
        waitUntil("quota") { main.view<TextView>(R.id.ai_advisor_quota).text.isNotBlank() }
        main.view<TextView>(R.id.ai_advisor_input).text = "今年适合换工作吗？"
        main.click(R.id.ai_advisor_send)

        // Too few times: the purchase dialog, whose member tab the code hides; opened, its panel still works.
        val dialog = openDialog("purchase dialog", main.getString(R.string.purchase_times_title))
        val memberTab = dialog.findViewById<View>(R.id.billing_tab_member)
        assertEquals(View.GONE, memberTab.visibility)
        memberTab.performClick()
        AppDriver.idle()
        dialog.findViewById<View>(R.id.member_card_yearly).performClick()
        dialog.findViewById<View>(R.id.member_btn_submit).performClick()
        waitUntil("wechat outcome") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.wechat_pay_failed) }
        assertFalse(dialog.isShowing)
        val order = orders(u).single()
        assertEquals(listOf("yearly_member", "159", "pending", "wechat"),
            listOf("orderType", "amount", "status", "paymentMethod").map { order.get(it).asString })

        // A test marks the order paid: the member asks again at no charge.
        Backend.markPaid(order.get("orderNo").asString)
        main.click(R.id.ai_advisor_send)
        waitUntil("member quota") { main.view<TextView>(R.id.ai_advisor_quota).text.toString() == main.getString(R.string.ai_advisor_quota_member) }
    }

    @Test
    fun repay_an_unpaid_order() {
        val u = Backend.newUser()
        val orderNo = Backend.call("POST", "/api/payment/create", json("userId" to u.id, "productType" to "times",
            "quantity" to 2, "client" to "app", "paymentMethod" to "google"), u.token).getAsJsonObject("data").get("orderNo").asString
        val main = AppDriver.startLoggedIn(u)
        main.selectTab(R.string.tab_my)
        main.click(R.id.my_orders)
        waitUntil("orders dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.order_item_repay) != null }

        // Repay: the same order is asked for again and Google Play billing is reached, which is unavailable here.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.order_item_repay).performClick()
        waitUntil("google outcome") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.google_pay_unavailable) }
        assertEquals(listOf(orderNo to "pending"), orders(u).map { it.get("orderNo").asString to it.get("status").asString })

        // A test marks it paid: the list shows it paid, without the repay button.
        Backend.markPaid(orderNo)
        ShadowDialog.getLatestDialog().dismiss()
        main.click(R.id.my_orders)
        waitUntil("paid order") {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.order_item_status)?.text?.toString() == main.getString(R.string.order_status_completed)
        }
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.order_item_repay).visibility)
    }
}
