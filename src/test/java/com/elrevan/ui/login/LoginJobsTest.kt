/*
 * Tests the consent screen and the account screens through the app's real start, mostly via
 * AppDriver's startApp and agreeAndGoToLogin. Helpers read string resources and the "elrevan"
 * preferences, make names and phone numbers unique per run, check credentials straight against the
 * login API, and poll the Backend until an SMS code has been issued. Each job types into fields,
 * clicks, and then asserts on toasts, on the activity that follow picks up, on what was written to
 * preferences, and on the server's state.
 */
package com.elrevan.ui.login

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.elrevan.ElrevanApplication
import com.elrevan.R
import com.elrevan.testing.AppDriver.agreeAndGoToLogin
import com.elrevan.testing.AppDriver.app
import com.elrevan.testing.AppDriver.click
import com.elrevan.testing.AppDriver.follow
import com.elrevan.testing.AppDriver.launch
import com.elrevan.testing.AppDriver.latestToast
import com.elrevan.testing.AppDriver.startApp
import com.elrevan.testing.AppDriver.tap
import com.elrevan.testing.AppDriver.type
import com.elrevan.testing.AppDriver.view
import com.elrevan.testing.AppDriver.waitUntil
import com.elrevan.testing.Backend
import com.elrevan.testing.Backend.json
import com.elrevan.ui.forgot.ForgotPasswordActivity
import com.elrevan.ui.main.MainActivity
import com.elrevan.ui.reset.ResetPasswordActivity
import com.elrevan.ui.web.WebViewActivity
import com.elrevan.util.PrivacyConsentHelper
import com.google.gson.JsonObject
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Start and account screens: consent, login, register, invite links, passwords, legal pages. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    private val prefs get() = app.getSharedPreferences("elrevan", Context.MODE_PRIVATE)
    /**
     * The last 8 digits of System.nanoTime() keep accounts from different jobs and runs apart.
     */
    private fun unique() = System.nanoTime().toString().takeLast(8)
    /**
     * "139" plus 8 digits gives an 11-digit phone number.
     */
    private fun newPhone() = "139" + unique()
    /**
     * The login request carries no token, so success depends only on the credentials passed in.
     */
    private fun canLogin(vararg kv: Pair<String, Any>) =
        Backend.call("POST", "/api/user/login", json(*kv)).get("success").asBoolean

    private fun LoginActivity.agree() { view<CheckBox>(R.id.cb_agree_privacy).isChecked = true }
    private fun RegisterActivity.agreeBoth() {
        view<CheckBox>(R.id.reg_agree).isChecked = true
        view<CheckBox>(R.id.reg_cb_agree_privacy).isChecked = true
    }
    private fun awaitToast(text: String) = waitUntil("toast $text") { latestToast() == text }
    private fun awaitSmsCode(phone: String, scene: String): String {
        // runCatching swallows the failure until the code exists, and the code is then read once
        // more to return it.
        waitUntil("SMS code") { runCatching { Backend.smsCode(phone, scene) }.isSuccess }
        return Backend.smsCode(phone, scene)
    }

    @Test
    fun first_start_consent() {
        val first = startApp()
        first.click(R.id.privacy_consent_disagree)
        // Disagreeing finishes the consent screen without recording agreement.
        assertTrue(first.isFinishing)
        assertFalse(PrivacyConsentHelper.isAgreed(app))

        startApp().click(R.id.privacy_consent_agree)
        follow(LoginActivity::class.java)
        assertTrue(PrivacyConsentHelper.isAgreed(app))
        // After agreement the application's WeChat API object is available.
        assertNotNull(ElrevanApplication.wxApi())
        // Once agreed, the policy is not shown again.
        assertTrue(startApp().isFinishing)
        follow(LoginActivity::class.java)
    }

    @Test
    fun password_login() {
        val user = Backend.newUser()
        val login = agreeAndGoToLogin()
        login.type(R.id.et_account, user.username)
        login.type(R.id.et_password, "wrong-pass")
        login.click(R.id.btn_login)
        // With the privacy box unchecked, the login click stops at a local toast.
        assertEquals(str(R.string.toast_agree_privacy_user_first), latestToast())
        login.agree()
        login.click(R.id.btn_login)
        // After agreement, the wrong password reaches the server, and the server's message is
        // shown as a toast.
        awaitToast("账号或密码错误")

        login.type(R.id.et_password, user.password)
        login.tap(R.id.cb_remember_password)
        assertTrue(login.view<CheckBox>(R.id.cb_remember_password).isChecked)
        login.click(R.id.btn_login)
        follow(MainActivity::class.java)
        // A successful login stores the user id, the login type and a non-empty token.
        assertEquals(user.id, prefs.getInt("userId", 0))
        assertEquals("username", prefs.getString("loginType", null))
        assertTrue(prefs.getString("token", null).orEmpty().isNotEmpty())
        // The remembered password is kept encrypted, never as typed.
        assertFalse(prefs.getString("savedPassword", null).orEmpty().let { it.isEmpty() || user.password in it })
        // The next start fills in the remembered account.
        startApp()
        val again = follow(LoginActivity::class.java)
        assertEquals(user.username, again.view<EditText>(R.id.et_account).text.toString())
        // Both fields are restored, so the stored password is turned back into the typed text when
        // it is loaded.
        assertEquals(user.password, again.view<EditText>(R.id.et_password).text.toString())
    }

    @Test
    fun sms_login() {
        val phone = newPhone()
        Backend.call("POST", "/api/user/register-by-phone", json("phone" to phone, "password" to "secret123", "agreeDisclaimer" to true))
        val login = agreeAndGoToLogin()
        login.agree()
        login.tap(R.id.tv_switch_login_mode)
        // "12345" is not a phone number, so asking for a code stops at a toast.
        login.type(R.id.et_account, "12345")
        login.click(R.id.btn_get_code)
        assertEquals(str(R.string.sms_login_need_phone), latestToast())

        login.type(R.id.et_account, phone)
        login.click(R.id.btn_get_code)
        val code = awaitSmsCode(phone, "login")
        waitUntil("countdown") { login.view<TextView>(R.id.btn_get_code).text.contains("秒后重发") }
        // When the countdown ends, the button asks for a code again with the same phone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62))
        assertTrue(login.view<Button>(R.id.btn_get_code).isEnabled)
        assertEquals(str(R.string.get_code), login.view<Button>(R.id.btn_get_code).text.toString())
        // The code was read from the Backend before the countdown ran out, and it is still used
        // for login here.
        login.type(R.id.et_sms_code, code)
        login.click(R.id.btn_login)
        follow(MainActivity::class.java)
        assertEquals(phone, prefs.getString("userPhone", null))
        assertEquals("phone", prefs.getString("loginType", null))
    }

    @Test
    fun register_by_username() {
        val login = agreeAndGoToLogin()
        login.click(R.id.tv_register)
        val reg = follow(RegisterActivity::class.java)
        val name = "r" + unique()
        reg.type(R.id.reg_account, name)
        reg.type(R.id.reg_password, "secret123")
        // Only the privacy box is ticked, so the submit is refused for the missing disclaimer.
        reg.view<CheckBox>(R.id.reg_cb_agree_privacy).isChecked = true
        reg.click(R.id.reg_submit)
        assertEquals(str(R.string.register_agree_disclaimer_first), latestToast())
        reg.agreeBoth()
        reg.click(R.id.reg_submit)
        // A successful register finishes the screen instead of opening the main screen.
        waitUntil("register") { reg.isFinishing }
        assertEquals(str(R.string.register_success_please_login), latestToast())
        // canLogin checks that the new account works against the server itself.
        assertTrue(canLogin("username" to name, "password" to "secret123"))
    }

    @Test
    fun register_by_phone() {
        val phone = newPhone()
        agreeAndGoToLogin().click(R.id.tv_register)
        val reg = follow(RegisterActivity::class.java)
        reg.type(R.id.reg_account, phone)
        // Typing a phone number as the account shows the SMS code row.
        assertEquals(View.VISIBLE, reg.view<View>(R.id.reg_sms_row).visibility)
        reg.agreeBoth()
        reg.click(R.id.reg_submit)
        // A phone account needs either a password or an SMS code, and neither is filled in here.
        assertEquals(str(R.string.register_need_password_or_sms), latestToast())

        reg.click(R.id.reg_btn_get_code)
        reg.type(R.id.reg_sms_code, awaitSmsCode(phone, "register"))
        reg.click(R.id.reg_submit)
        // Registering by phone and code logs in straight away and opens the main screen.
        follow(MainActivity::class.java)
        assertEquals(phone, prefs.getString("userPhone", null))
        assertTrue(prefs.getInt("userId", 0) > 0)
    }

    @Test
    fun invite_link() {
        val agent = Backend.newUser()
        Backend.call("POST", "/api/user/agent-application",
            json("userId" to agent.id, "realName" to "张三", "contactPhone" to "13800000000", "note" to "推广"), agent.token)
        // The test-only approve endpoint makes the user an agent and returns the invite code.
        val code = Backend.call("POST", "/__test/agents/${agent.id}/approve").getAsJsonObject("data").get("inviteCode").asString

        // The invite code in the link's query is carried through consent and login into the
        // register form.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.invite-host.example/elrevan/register?inviteCode=$code"))
        launch(PrivacyConsentActivity::class.java, link).click(R.id.privacy_consent_agree)
        follow(LoginActivity::class.java).click(R.id.tv_register)
        val reg = follow(RegisterActivity::class.java)
        assertEquals(code, reg.view<EditText>(R.id.reg_invite).text.toString())
        reg.type(R.id.reg_account, "i" + unique())
        reg.type(R.id.reg_password, "secret123")
        reg.agreeBoth()
        reg.click(R.id.reg_submit)
        waitUntil("register") { reg.isFinishing }
        val downstream = Backend.call("GET",
            "/api/user/agent-stats/downstream-users?userId=${agent.id}&startDate=2000-01-01&endDate=2999-12-31", null, agent.token)
        // The agent's downstream total over a wide date range counts the one user just registered.
        assertEquals(1, downstream.getAsJsonObject("data").get("total").asInt)
    }

    @Test
    fun forgot_password() {
        val email = "f${unique()}@mail.example"
        Backend.call("POST", "/api/user/register", json("email" to email, "password" to "secret123", "agreeDisclaimer" to true))
        agreeAndGoToLogin().click(R.id.tv_forgot)
        val forgot = follow(ForgotPasswordActivity::class.java)
        // Submitting with no email stops at a toast.
        forgot.click(R.id.btn_submit)
        assertEquals(str(R.string.input_email), latestToast())
        forgot.click(R.id.btn_copy_wechat)
        assertEquals(str(R.string.wechat_id_copied_for_reset), latestToast())
        // The copied text must equal the WeChat id that the screen displays.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals(forgot.view<TextView>(R.id.tv_wechat_id).text.toString(), clip.toString())

        forgot.type(R.id.et_email, email)
        forgot.click(R.id.btn_submit)
        waitUntil("mail sent") { forgot.isFinishing }
        assertEquals(str(R.string.reset_link_sent_to_email), latestToast())
        // A reset token exists on the Backend for the email, showing that a reset mail was
        // produced.
        assertTrue(Backend.resetToken(email).isNotEmpty())
    }

    @Test
    fun reset_password_from_the_mailed_link() {
        val email = "p${unique()}@mail.example"
        Backend.call("POST", "/api/user/register", json("email" to email, "password" to "secret123", "agreeDisclaimer" to true))
        Backend.call("POST", "/api/user/forgot-password", json("email" to email))
        val reset = launch(ResetPasswordActivity::class.java,
            Intent(app, ResetPasswordActivity::class.java).putExtra("token", Backend.resetToken(email)))
        reset.type(R.id.et_password, "12345")
        reset.click(R.id.btn_submit)
        // A short password is refused here with the invalid-link toast, and no reset happens.
        assertEquals(str(R.string.reset_link_invalid), latestToast())
        reset.type(R.id.et_password, "newsecret9")
        reset.click(R.id.btn_submit)
        follow(LoginActivity::class.java)
        assertEquals(str(R.string.password_reset_please_login), latestToast())
        assertTrue(canLogin("email" to email, "password" to "newsecret9"))
        // After the reset, only the new password logs in.
        assertFalse(canLogin("email" to email, "password" to "secret123"))
    }

    @Test
    fun legal_pages() {
        val login = agreeAndGoToLogin()
        val terms = login.view<TextView>(R.id.tv_agree_privacy_terms)
        // Finds the clickable span that starts exactly where "《label》" appears and clicks it.
        // single fails if none starts there.
        fun open(label: String): WebView {
            val text = terms.text as Spanned
            text.getSpans(0, text.length, ClickableSpan::class.java)
                .single { text.getSpanStart(it) == text.indexOf("《$label》") }.onClick(terms)
            return follow(WebViewActivity::class.java).view(R.id.web_view)
        }
        val agreement = open(str(R.string.user_agreement_link))
        // The user agreement is loaded by URL from the asset address in resources.
        assertEquals(str(R.string.user_agreement_asset_url), shadowOf(agreement).lastLoadedUrl)
        val policy = open(str(R.string.privacy_policy))
        val html = app.assets.open("legal/privacy.html").bufferedReader().readText()
        // The privacy policy is loaded as data, and that data must equal the bundled asset file's
        // contents.
        assertEquals(html, shadowOf(policy).lastLoadDataWithBaseURL.data)
    }
}
