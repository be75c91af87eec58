/*
 * Runs the sign-up screen. It takes an account that may be a phone number, an email or a username,
 * decides from that text and the chosen SMS country whether the phone path applies, and sends one
 * of two registration requests. normalizeRegisterPhone is the single phone test: isPhoneAccount,
 * the row visibility, the get-code button and the submit handler all depend on it, so changing its
 * rules changes each of them. Requests run on Dispatchers.IO inside a main-dispatcher scope, and
 * results are applied through View.post. A successful phone registration writes session keys to
 * the "elrevan" preferences and opens MainActivity, while the other path only finishes.
 */
package com.elrevan.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import com.elrevan.api.FriendlyError
import com.elrevan.api.SmsResendCooldown
import com.elrevan.api.TrackingHelper
import com.elrevan.data.AppState
import com.elrevan.data.PendingInviteStore
import com.elrevan.data.SmsCountryOptions
import com.elrevan.ui.chart.AnalysisActivity
import com.elrevan.ui.main.MainActivity
import com.elrevan.ui.web.WebViewActivity
import com.elrevan.util.PhoneNormalize
import com.elrevan.util.UserSource

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

class RegisterActivity : AppCompatActivity() {

    /**
     * Cancelled in onDestroy, so requests still in flight stop once the activity is gone; every
     * launch below catches Exception itself.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Holds smsCountryIndex for this screen and the session keys that
     * persistSessionFromRegisterResponse writes after a phone registration.
     */
    private val prefs by lazy { getSharedPreferences("elrevan", MODE_PRIVATE) }
    /**
     * At most one countdown is held: startSmsCountdown cancels the previous one, onFinish clears
     * the field, and onDestroy cancels it.
     */
    private var smsCountDownTimer: CountDownTimer? = null

    /** 恢复上次保存的短信验证码地区选择 */
    private fun attachRegisterSmsCountryAdapter(spinner: Spinner) {
        // coerceIn keeps a stale stored index from reaching setSelection. For example, a saved 9
        // with lastIndex 4 becomes 4, and a negative value becomes 0.
        val saved = prefs
            .getInt("smsCountryIndex", 0)
            .coerceIn(0, SmsCountryOptions.ENTRIES.lastIndex)
        // The labels come from displayLabelsForUi on each call, so they are re-read every time
        // this runs, including from onResume.
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            SmsCountryOptions.displayLabelsForUi(this),
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.setSelection(saved)
    }

    /** 规范化手机号；不是有效手机号时返回 null */
    private fun normalizeRegisterPhone(spinner: Spinner, at: String): String? {
        // The account must already parse here for the SMS row to appear, for the get-code request
        // to be sent, and for the phone registration path to be chosen.
        val trimmed = at.trim()
        // Text containing "@" is never a phone, so it goes down the email/username path.
        if (trimmed.contains("@")) return null
        // Spaces and dashes left in PhoneNormalize's result are removed before any check.
        val normalized = PhoneNormalize.forSmsApi(trimmed).replace(" ", "").replace("-", "")
        // In "+" form the country picker is ignored: the part after "+" must be 7 to 20
        // characters, all digits, and the value keeps its "+".
        if (normalized.startsWith("+")) {
            val digits = normalized.drop(1)
            if (digits.length !in 7..20 || digits.any { !it.isDigit() }) return null
            return normalized
        }
        // Without "+", every non-digit is dropped, so "abc123456" reduces to "123456" and passes
        // the 6-to-15 rule below as a phone number.
        val digits = normalized.filter { it.isDigit() }
        val zh = SmsCountryOptions.zhAt(spinner.selectedItemPosition)
        // For the entry whose zh label is "中国", the digits must be 11 long, start with 1 and then
        // 3–9. "13812345678" passes and "12812345678" returns null.
        if (zh == "中国") {
            return if (Regex("^1[3-9]\\d{9}$").matches(digits)) digits else null
        }
        // Other countries only check length, and the digits are returned without any country
        // prefix.
        if (digits.length !in 6..15) return null
        return digits
    }

    /** 是否按手机号注册（与 normalizeRegisterPhone 一致） */
    private fun isPhoneAccount(spinner: Spinner, at: String): Boolean =
        normalizeRegisterPhone(spinner, at) != null

    /** 根据账号类型显示/隐藏手机验证码行 */
    private fun syncSmsRowVisibility(at: EditText, smsRow: View, layoutCountry: View, spinnerCountry: Spinner) {
        // Both the code row and the country picker stay hidden until the text parses. For example,
        // with "中国" selected, "1381234567" (10 digits) keeps them hidden and the eleventh digit
        // shows them.
        val show = isPhoneAccount(spinnerCountry, at.text.toString().trim())
        smsRow.isVisible = show
        layoutCountry.isVisible = show
    }

    /** 注册页：条款文字中的《用户协议》《隐私协议》链接 */
    private fun setupRegisterAgreeTermsRow() {
        // The two links are found inside this full localized sentence by their 《title》 text.
        val tv = findViewById<TextView>(R.id.reg_tv_agree_privacy_terms)
        val full = getString(R.string.login_agree_terms_full)
        val spannable = SpannableString(full)
        val blue = ContextCompat.getColor(this, R.color.primary)
        // user_agreement_link is passed as both the searched title and the web page title.
        addLegalLink(spannable, full, R.string.user_agreement_link, R.string.user_agreement_asset_url, R.string.user_agreement_link, "用户协议", blue)
        addLegalLink(spannable, full, R.string.privacy_policy, R.string.privacy_policy_url, R.string.privacy_agreement_link, "隐私协议", blue)

        tv.text = spannable
        // Without LinkMovementMethod the ClickableSpans would never receive taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Marks the first occurrence of "《title》" in full. If the localized sentence lacks that exact
     * text, indexOf gives -1 and the words stay plain and unclickable.
     */
    private fun addLegalLink(spannable: SpannableString, full: String, titleRes: Int, urlRes: Int, linkPartRes: Int, trackName: String, blueColor: Int) {
        val title = getString(titleRes)
        val linkText = "《$title》"
        val start = full.indexOf(linkText)
        if (start >= 0) {
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    TrackingHelper.trackAction(this@RegisterActivity, "/pages/register/register", "\u70b9\u51fb\u6309\u94ae", trackName)
                    // The URL and page title are resolved at click time and passed to
                    // WebViewActivity as the "url" and "title" extras.
                    val url = getString(urlRes)
                    startActivity(Intent(this@RegisterActivity, WebViewActivity::class.java).apply {
                        putExtra("url", url)
                        putExtra("title", getString(linkPartRes))
                    })
                }
            }, start, start + linkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Colours exactly the same range as the clickable span.
            spannable.setSpan(ForegroundColorSpan(blueColor), start, start + linkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** 注册页：免责声明链接点击后弹窗展示 */
    private fun setupRegisterDisclaimerLink() {
        // A new TextView and dialog are built on each click.
        findViewById<View>(R.id.reg_disclaimer_link).setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/register/register", "\u70b9\u51fb\u6309\u94ae", "\u514d\u8d23\u58f0\u660e")
            // Padding is given in dp and converted here: at density 2.0, 16 and 12 become 32 and
            // 24 pixels.
            val density = resources.displayMetrics.density
            val tv = TextView(this).apply {
                setText(getString(R.string.register_disclaimer_content))
                setTextSize(13f)
                setLineSpacing(0f, 1.2f)
                setTextColor(android.graphics.Color.DKGRAY)
                setPadding((16 * density).toInt(), (12 * density).toInt(), (16 * density).toInt(), (12 * density).toInt())
            }
            // Wrapping the text in a ScrollView lets long content scroll inside the dialog. The
            // close button's null listener only dismisses it.
            val scrollView = ScrollView(this).apply { addView(tv) }
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.register_disclaimer_title))
                .setView(scrollView)
                .setPositiveButton(getString(R.string.close), null)
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        TrackingHelper.trackPageEnter(this, "/pages/register/register", "\u6ce8\u518c")
        // Saving from the launch intent first lets peekInviteCode below prefill the invite field
        // from this same intent.
        PendingInviteStore.saveFromIntent(this, intent)

        // The safe calls skip the back listener when the layout has no toolbar_back view.
        findViewById<View>(R.id.toolbar_back)?.findViewById<View>(R.id.toolbar_back_btn)?.setOnClickListener { finish() }
        setupRegisterAgreeTermsRow()
        setupRegisterDisclaimerLink()

        val etAccount = findViewById<EditText>(R.id.reg_account)
        val etInvite = findViewById<EditText>(R.id.reg_invite)
        // The invite field is filled only when a stored code exists, otherwise the layout's text
        // stays.
        PendingInviteStore.peekInviteCode(this).takeIf { it.isNotEmpty() }?.let { etInvite.setText(it) }
        val regSmsRow = findViewById<View>(R.id.reg_sms_row)
        val regLayoutSmsCountry = findViewById<View>(R.id.reg_layout_sms_country)
        val spinnerCountry = findViewById<Spinner>(R.id.reg_spinner_sms_country)
        val etSmsCode = findViewById<EditText>(R.id.reg_sms_code)
        val btnGetCode = findViewById<Button>(R.id.reg_btn_get_code)
        val btnSubmit = findViewById<Button>(R.id.reg_submit)

        // The adapter is attached before the listener, and the visibility sync below sets the
        // first state without waiting for a selection event.
        attachRegisterSmsCountryAdapter(spinnerCountry)
        spinnerCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each selection is stored, and the account is re-checked because a country change
                // can turn the same digits into a valid or invalid phone.
                prefs.edit().putInt("smsCountryIndex", position).apply()
                syncSmsRowVisibility(etAccount, regSmsRow, regLayoutSmsCountry, spinnerCountry)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        syncSmsRowVisibility(etAccount, regSmsRow, regLayoutSmsCountry, spinnerCountry)
        etAccount.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                syncSmsRowVisibility(etAccount, regSmsRow, regLayoutSmsCountry, spinnerCountry)
            }
        })

        // Sending a code needs the privacy box to be checked and the account to parse as a phone.
        // The disclaimer box is checked only on submit.
        btnGetCode.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/register/register", "\u70b9\u51fb\u6309\u94ae", "\u83b7\u53d6\u9a8c\u8bc1\u7801")
            val cbReg = findViewById<CheckBox>(R.id.reg_cb_agree_privacy)
            if (!cbReg.isChecked) {
                Toast.makeText(this, getString(R.string.toast_agree_privacy_user_first), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val p = normalizeRegisterPhone(spinnerCountry, etAccount.text.toString().trim())
            if (p == null) {
                Toast.makeText(this, getString(R.string.register_input_account), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Disabled to stop repeated sends. A failure turns it back on, and on success the
            // countdown's onFinish does.
            btnGetCode.isEnabled = false
            scope.launch {
                try {
                    val body = JsonObject().apply {
                        addProperty("phone", p)
                        addProperty("smsCountry", SmsCountryOptions.zhAt(spinnerCountry.selectedItemPosition))
                        addProperty("scene", "register")
                    }
                    // The cooldown length and the send request both run off the main thread, and
                    // the cooldown returned sets the countdown's length.
                    val (cooldownMs, resp) = withContext(Dispatchers.IO) {
                        val ms = SmsResendCooldown.refreshIfNeeded(this@RegisterActivity)
                        ms to ApiClient.api.sendSms(body)
                    }
                    btnGetCode.post {
                        // Success needs both an HTTP 2xx status and body.success == true, so a
                        // null body counts as a failure.
                        val ok = resp.isSuccessful && resp.body()?.success == true
                        if (ok) {
                            startSmsCountdown(btnGetCode, cooldownMs)
                        } else {
                            btnGetCode.isEnabled = true
                            FriendlyError.showSmsSendUserFeedback(this@RegisterActivity, resp, getString(R.string.send_failed))
                        }
                    }
                } catch (e: Exception) {
                    btnGetCode.post {
                        btnGetCode.isEnabled = true
                        Toast.makeText(this@RegisterActivity, FriendlyError.networkError(this@RegisterActivity), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        // The checks run in order: account present, disclaimer, privacy, then credentials. The
        // first failure shows its toast and stops.
        btnSubmit.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/register/register", "\u70b9\u51fb\u6309\u94ae", "\u6ce8\u518c")
            val account = etAccount.text.toString().trim()
            val password = findViewById<EditText>(R.id.reg_password).text.toString()
            val agreeDisclaimer = findViewById<CheckBox>(R.id.reg_agree).isChecked
            val agreePrivacy = findViewById<CheckBox>(R.id.reg_cb_agree_privacy).isChecked
            if (account.isEmpty()) {
                Toast.makeText(this, getString(R.string.register_input_account), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!agreeDisclaimer) {
                Toast.makeText(this, getString(R.string.register_agree_disclaimer_first), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!agreePrivacy) {
                Toast.makeText(this, getString(R.string.toast_agree_privacy_user_first), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val isPhone = isPhoneAccount(spinnerCountry, account)
            if (isPhone) {
                val code = etSmsCode.text.toString().trim()
                // A phone account needs either a password of 6 or more characters or a code of at
                // least 4. For example, password "abc" with code "1234" passes, but "abc" with
                // "12" is rejected.
                if (password.length < 6 && code.length < 4) {
                    Toast.makeText(this, getString(R.string.register_need_password_or_sms), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            } else if (password.length < 6) {
                Toast.makeText(this, getString(R.string.password_at_least_6), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The invite is uppercased, stripped of non-alphanumerics and cut to 20 characters, so
            // " ab-12 cd " becomes "AB12CD".
            val inviteRaw = etInvite.text.toString().trim().uppercase(Locale.ROOT)
            val inviteCode = inviteRaw.filter { it.isLetterOrDigit() }.take(20)
            // Only a positive integer is sent: "0", "-3" or "x" leave agentUserId null, and the
            // key is then omitted.
            val agentUserId = PendingInviteStore.peekAgentUserId(this).toIntOrNull()?.takeIf { it > 0 }

            if (isPhone) {
                // isPhone came from this same call on the same text and spinner, so this normally
                // succeeds. The elvis gives p a non-null type.
                val p = normalizeRegisterPhone(spinnerCountry, account) ?: run {
                    Toast.makeText(this, getString(R.string.register_input_account), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                val body = JsonObject().apply {
                    addProperty("phone", p)
                    addProperty("smsCountry", SmsCountryOptions.zhAt(spinnerCountry.selectedItemPosition))
                    // The same code is sent under both "smsCode" and "code".
                    addProperty("smsCode", etSmsCode.text.toString().trim())
                    addProperty("code", etSmsCode.text.toString().trim())
                    addProperty("password", password)
                    addProperty("agreeDisclaimer", true)
                    addProperty("source", UserSource.apiValue)
                    if (inviteCode.isNotEmpty()) addProperty("inviteCode", inviteCode)
                    if (agentUserId != null) addProperty("agentUserId", agentUserId)
                }
                btnSubmit.isEnabled = false
                scope.launch {
                    try {
                        val resp = withContext(Dispatchers.IO) { ApiClient.api.registerByPhone(body) }
                        btnSubmit.post {
                            // The button is re-enabled before the outcome is checked, on both
                            // success and failure.
                            btnSubmit.isEnabled = true
                            val okOnly = resp.isSuccessful && resp.body()?.success == true
                            if (okOnly) {
                                PendingInviteStore.clear(this@RegisterActivity)
                                // The session is stored from the response before MainActivity
                                // opens. It saves the trimmed account as typed, not the normalized
                                // phone.
                                persistSessionFromRegisterResponse(account, resp)
                                Toast.makeText(this@RegisterActivity, getString(R.string.register_success_please_login), Toast.LENGTH_SHORT).show()
                                startActivity(Intent(this@RegisterActivity, MainActivity::class.java))
                                finish()
                            } else {
                                Toast.makeText(this@RegisterActivity, FriendlyError.friendlyMessage(resp, getString(R.string.register_failed)), Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        btnSubmit.post {
                            btnSubmit.isEnabled = true
                            Toast.makeText(this@RegisterActivity, FriendlyError.networkError(this@RegisterActivity), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } else {
                val body = JsonObject().apply {
                    addProperty("password", password)
                    addProperty("agreeDisclaimer", true)
                    addProperty("source", UserSource.apiValue)
                    if (inviteCode.isNotEmpty()) addProperty("inviteCode", inviteCode)
                    if (agentUserId != null) addProperty("agentUserId", agentUserId)
                    // The presence of "@" is the only thing that decides between the email and
                    // username fields.
                    if (account.contains("@")) addProperty("email", account) else addProperty("username", account)
                }
                btnSubmit.isEnabled = false
                scope.launch {
                    try {
                        val resp = withContext(Dispatchers.IO) { ApiClient.api.register(body) }
                        btnSubmit.post {
                            btnSubmit.isEnabled = true
                            val okOnly = resp.isSuccessful && resp.body()?.success == true
                            if (okOnly) {
                                PendingInviteStore.clear(this@RegisterActivity)
                                Toast.makeText(this@RegisterActivity, getString(R.string.register_success_please_login), Toast.LENGTH_SHORT).show()
                                finish()
                            } else {
                                Toast.makeText(this@RegisterActivity, FriendlyError.friendlyMessage(resp, getString(R.string.register_failed)), Toast.LENGTH_LONG).show()
                            }
                        }
                    } catch (e: Exception) {
                        btnSubmit.post {
                            btnSubmit.isEnabled = true
                            Toast.makeText(this@RegisterActivity, FriendlyError.networkError(this@RegisterActivity), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-reads the stored index and the labels on every resume, so the selection matches the
     * preferences even after another screen changed them.
     */
    override fun onResume() {
        super.onResume()
        attachRegisterSmsCountryAdapter(findViewById<Spinner>(R.id.reg_spinner_sms_country))
    }

    /**
     * Cancelling the timer stops ticks from writing to the button after destroy, and cancelling
     * the scope stops pending requests.
     */
    override fun onDestroy() {
        smsCountDownTimer?.cancel()
        scope.cancel()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * With no cooldown given, the countdown runs 61000 ms.
     */
    private fun startSmsCountdown(btn: Button, totalMs: Long = 61000L) {
        smsCountDownTimer?.cancel()
        // Clamped to the range 2 s to 86,401 s, so a cooldown of 0 still runs 2 seconds.
        val total = totalMs.coerceIn(2000L, 86_401_000L)
        smsCountDownTimer = object : CountDownTimer(total, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 60,999 ms left shows as 60.
                val sec = millisUntilFinished / 1000
                btn.text = getString(R.string.sms_countdown_seconds_fmt, sec)
            }

            override fun onFinish() {
                // Clearing the field means onDestroy finds nothing to cancel after a finished
                // countdown.
                smsCountDownTimer = null
                btn.text = getString(R.string.get_code)
                // The account may have been edited during the countdown; the button comes back
                // anyway and the click handler checks that the text parses as a phone number.
                btn.isEnabled = true
            }
        }.start()
    }

    /**
     * If the body, data or user id is missing, it returns before anything is cleared, so the
     * earlier session stays untouched.
     */
    private fun persistSessionFromRegisterResponse(account: String, res: Response<ApiResponse<JsonObject>>) {
        val body = res.body() ?: return
        val data = body.data ?: return
        val userId = parseUserId(body, data) ?: return

        // Existing app state and chart-return preferences are cleared before the new user's keys
        // are written.
        AppState.clearSession()
        AnalysisActivity.clearReturnToChartDetailPrefs(this)

        val phone = safeString(data, "phone")
        val email = safeString(data, "email")
        val username = safeString(data, "username")
        // A top-level token wins, and data.token is used only when the top level has none.
        val token = body.token ?: safeString(data, "token")

        // Marks the login as "phone", turns remember-password off and removes any saved password.
        // apply writes asynchronously.
        prefs.edit()
            .putInt("userId", userId)
            .putString("token", token)
            .putString("userPhone", phone)
            .putString("userEmail", email)
            .putString("userUsername", username)
            .putString("loginType", "phone")
            .putString("savedAccount", account)
            .putBoolean("rememberPassword", false)
            .remove("savedPassword")
            .apply()
    }

    /**
     * The top-level userId wins. Otherwise data.userId is read as a JSON number or a numeric
     * string, so "42" gives 42 and "abc" or an object gives null.
     */
    private fun parseUserId(raw: ApiResponse<*>, data: JsonObject?): Int? {
        val directUserId = raw.userId
        if (directUserId != null) return directUserId
        val el = data?.get("userId") ?: return null
        if (el.isJsonPrimitive) {
            val p = el.asJsonPrimitive
            if (p.isNumber) return p.asInt
            if (p.isString) return p.asString.toIntOrNull()
        }
        return null
    }

    /**
     * Only string primitives are returned. A phone sent as the JSON number 13800000000 yields
     * null, not its text.
     */
    private fun safeString(obj: JsonObject?, key: String): String? {
        val el = obj?.get(key) ?: return null
        if (el.isJsonNull) return null
        if (el.isJsonPrimitive) {
            val p = el.asJsonPrimitive
            if (p.isString) return p.asString
        }
        return null
    }

    /**
     * The leave event is recorded on every pause, while the enter event is recorded only in
     * onCreate.
     */
    override fun onPause() { TrackingHelper.trackPageLeave(this, "/pages/register/register", "\u6ce8\u518c"); super.onPause() }
}
