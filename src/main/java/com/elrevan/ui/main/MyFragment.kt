/*
 * Drives the account page. On view creation it reads the logged-in user's fields from the
 * "elrevan" preferences file, binds the username, phone and email rows, and starts coroutine loads
 * of balance, membership status and prices on a main-bound scope that onDestroy cancels. Prices
 * and the announcement fetched by loadUnitPrice are kept in fields that the purchase and
 * membership dialogs read later, so those dialogs use defaults until that load succeeds.
 * Membership payment creates a server order and hands the returned payload to the Alipay helper or
 * the WeChat SDK, depending on AppConfig.IS_DOMESTIC_VERSION. Server data may arrive as Gson
 * JsonObject/JsonArray or as Map/List, so most readers branch on both shapes.
 */
package com.elrevan.ui.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.elrevan.AppConfig
import com.elrevan.R
import com.elrevan.ElrevanApplication
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.data.AppState
import com.elrevan.ui.agent.AgentActivity
import com.elrevan.ui.billing.PurchaseTimesDialogHelper
import com.elrevan.ui.feedback.FeedbackActivity
import com.elrevan.ui.login.LanguageSelectionActivity
import com.elrevan.ui.login.LoginActivity
import com.elrevan.ui.my.ChangePasswordActivity
import com.elrevan.ui.web.WebViewActivity
import com.elrevan.util.AlipayPayHelper
import com.elrevan.util.BusinessBroadcast
import com.elrevan.util.PayResult
import com.elrevan.util.PendingOrdersManager
import com.elrevan.util.PrivacyConsentHelper
import com.elrevan.util.payConfirmTip
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Network calls run in scope and touch views or requireContext() after they return, so results
 * that arrive late rely on onDestroy cancelling scope. The price and announcement fields are only
 * assigned after a successful load. A failed reload therefore keeps the previous values.
 */
class MyFragment : Fragment() {

    /**
     * Coroutines launched here start on the main thread and move network work to IO with
     * withContext. The parent is a plain Job, not a supervisor. An exception that escapes one
     * launched block cancels the whole scope and silently stops every later launch on it, so most
     * bodies below catch exceptions inside themselves.
     */
    internal val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Price per purchased use, passed to the purchase-times dialog. It stays 10.0 until
     * loadUnitPrice succeeds. A successful response that lacks unitPrice also sets it back to
     * 10.0.
     */
    private var unitPrice: Double = 10.0

    /** 拉取成功后缓存的公告内容文本（下次打开弹窗直接使用） */
    private var cachedAnnouncementText: String = ""
    /** 拉取成功后缓存的月度会员价格 */
    internal var monthlyMemberPrice: Double = 19.9
    /** 拉取成功后缓存的年度会员价格 */
    internal var yearlyMemberPrice: Double = 159.0

    /**
     * Extracts the WeChat app-pay fields from a create-payment response's data. For a JsonObject,
     * the nested payment object is used as is. For a Map, the payment map is copied into a new
     * JsonObject holding the six keys the SDK request needs, each value stringified. The object is
     * returned only when paymentMethod equals "wechat" and it has appId and prepayId. Any other
     * shape, method or missing key gives null, which the member dialog reports with the
     * WeChat-not-installed toast.
     */
    internal fun getWxAppPayment(data: Any?): JsonObject? {
        val obj = if (data is JsonObject) data.get("payment")?.takeIf { it.isJsonObject }?.asJsonObject
        else if (data is Map<*, *>) {
            (data as? Map<*, *>)?.get("payment")?.let { p ->
                (p as? Map<*, *>)?.let { m ->
                    JsonObject().apply {
                        addProperty("appId", m["appId"]?.toString())
                        addProperty("partnerId", m["partnerId"]?.toString())
                        addProperty("prepayId", m["prepayId"]?.toString())
                        addProperty("nonceStr", m["nonceStr"]?.toString())
                        addProperty("timeStamp", m["timeStamp"]?.toString())
                        addProperty("sign", m["sign"]?.toString())
                    }
                }
            }
        } else {
            null
        }
        val method = if (data is JsonObject) data.get("paymentMethod")?.asString
            else if (data is Map<*, *>) data.get("paymentMethod")?.toString() else null
        if (method != "wechat" || obj == null || !obj.has("appId") || !obj.has("prepayId")) return null
        return obj
    }

    /** Return (orderNo, productId) for Google Play flow, or null if not google. */
    internal fun getGooglePaymentData(data: Any?): Pair<String, String>? {
        val isGoogle = if (data is JsonObject) data.get("paymentMethod")?.asString == "google"
            else if (data is Map<*, *>) (data as? Map<*, *>)?.get("paymentMethod")?.toString() == "google"
            else false
        if (!isGoogle) return null
        val payment = when {
            data is JsonObject -> data.get("payment")?.takeIf { it.isJsonObject }?.asJsonObject
            data is Map<*, *> -> (data as? Map<*, *>)?.get("payment")?.let { p ->
                (p as? Map<*, *>)?.let { m -> JsonObject().apply {
                    addProperty("orderNo", m["orderNo"]?.toString())
                    addProperty("productId", m["productId"]?.toString())
                } }
            }
            else -> null
        } ?: return null
        // The order number is read from payment first. Only when data is a JsonObject does it fall
        // back to the top-level orderNo. productId is read only from payment. Example:
        // {paymentMethod:"google", orderNo:"A1", payment:{productId:"p1"}} gives ("A1", "p1"). The
        // same data without productId in payment gives null.
        val orderNo = payment.get("orderNo")?.asString ?: (data as? JsonObject)?.get("orderNo")?.asString ?: return null
        val productId = payment.get("productId")?.asString ?: return null
        return orderNo to productId
    }

    /**
     * Returns the order string that AlipayPayHelper.pay consumes, or null in three cases:
     * paymentMethod is not "alipay", payment is absent, or orderStr is blank. A Map payload is
     * first reduced to a JsonObject that holds only orderStr.
     */
    internal fun getAlipayOrderStr(data: Any?): String? {
        val method = if (data is JsonObject) data.get("paymentMethod")?.asString
            else if (data is Map<*, *>) data.get("paymentMethod")?.toString() else null
        if (method != "alipay") return null
        val payment = if (data is JsonObject) data.get("payment")?.takeIf { it.isJsonObject }?.asJsonObject
            else if (data is Map<*, *>) (data as? Map<*, *>)?.get("payment")?.let { p ->
                (p as? Map<*, *>)?.let { m -> JsonObject().apply { addProperty("orderStr", m["orderStr"]?.toString()) } }
            } else null
        return payment?.get("orderStr")?.asString?.takeIf { it.isNotBlank() }
    }

    /**
     * Builds a PayReq from the server-signed fields and sends it through the API returned by
     * ElrevanApplication.wxApi(). onSent runs right after the SDK accepts the request. onResult
     * runs later with the SDK's errCode, through the callback stored on ElrevanApplication. When
     * no API is available a toast is shown. When any of the six fields is missing, the method
     * returns without a message and neither callback runs.
     */
    internal fun launchWxPay(ctx: Context, payment: JsonObject, onSent: () -> Unit, onResult: (Int) -> Unit) {
        val api = ElrevanApplication.wxApi() ?: run {
            Toast.makeText(ctx, getString(R.string.wechat_not_installed), Toast.LENGTH_SHORT).show()
            return
        }
        val appId = payment.get("appId")?.asString ?: return
        val partnerId = payment.get("partnerId")?.asString ?: return
        val prepayId = payment.get("prepayId")?.asString ?: return
        val nonceStr = payment.get("nonceStr")?.asString ?: return
        val timeStamp = payment.get("timeStamp")?.asString ?: return
        val sign = payment.get("sign")?.asString ?: return
        val req = PayReq().apply {
            this.appId = appId
            this.partnerId = partnerId
            this.prepayId = prepayId
            // packageValue is the fixed value the WeChat SDK uses for app payments; it is not read
            // from the server payload.
            this.packageValue = "Sign=WXPay"
            this.nonceStr = nonceStr
            this.timeStamp = timeStamp
            this.sign = sign
        }
        // The result callback is registered before sendReq so the answer routed through
        // ElrevanApplication has a handler. It is cleared again when sendReq returns false, so a
        // later response cannot reach this order's handlers.
        ElrevanApplication.setWxPayRespCallback { code -> onResult(code) }
        if (api.sendReq(req)) {
            onSent()
        } else {
            ElrevanApplication.setWxPayRespCallback(null)
            Toast.makeText(ctx, getString(R.string.wechat_pay_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /** 将接口 expireAt（UTC ISO）转为本机本地时间展示，格式 yyyy-MM-dd HH:mm */
    private fun formatExpireAtLocal(isoOrRaw: String): String {
        // Values containing 'T' are parsed as UTC and printed in the device zone. For example,
        // 16:30 UTC shows as 00:30 of the following day on a device eight hours ahead of UTC. A
        // value without 'T' is parsed as a plain day in the device zone, so it prints with 00:00.
        val raw = isoOrRaw.trim()

        return try {
            val parsed: Date? = if (raw.contains('T')) {
                val utc = TimeZone.getTimeZone("UTC")
                // 依次尝试带毫秒、不带毫秒、仅到分钟的 UTC 格式
                runCatching {
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = utc }.parse(raw)
                }.getOrNull()
                    ?: runCatching {
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = utc }.parse(raw)
                    }.getOrNull()
                    ?: SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).apply { timeZone = utc }.parse(raw)
            } else {
                SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(raw)
            }
            val out = if (parsed != null) {
                val localFmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).apply {
                    timeZone = TimeZone.getDefault()
                }
                localFmt.format(parsed)
            } else {
                // Fallback when no date came out of parsing. If a 'T' appears after the first
                // character, the first ten characters (the yyyy-MM-dd part of an ISO string) are
                // kept; otherwise the raw text is returned.
                if (raw.indexOf('T') > 0) raw.substring(0, 10) else raw
            }
            out
        } catch (_: Exception) {
            if (raw.indexOf('T') > 0) raw.substring(0, 10) else raw
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    /**
     * Sets up the page once per view. A stored userId of 0 means no login: the method shows a
     * toast and returns, leaving the rows and buttons without data or listeners. Otherwise it
     * labels the login type, fills the user rows, starts the balance, membership and price loads
     * as separate coroutines, and wires each entry. Every click listener first records a tracking
     * event under the same page path.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All account fields of this page are read from the "elrevan" preferences file.
        val prefs = requireContext().getSharedPreferences("elrevan", android.content.Context.MODE_PRIVATE)
        val userId = prefs.getInt("userId", 0)
        if (userId == 0) {
            Toast.makeText(requireContext(), getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            return
        }

        // A missing or unknown login type shows the generic unknown label. The raw value is still
        // passed to refreshUserRows, where only "phone" and "email" lock a row.
        val loginType = prefs.getString("loginType", "") ?: ""
        val loginTypeText = when (loginType) {
            "phone" -> getString(R.string.login_type_phone)
            "email" -> getString(R.string.login_type_email)
            "username" -> getString(R.string.login_type_username)
            else -> getString(R.string.unknown)
        }
        view.findViewById<TextView>(R.id.my_login_type).text = getString(R.string.login_type, loginTypeText)

        refreshUserRows(view, prefs, loginType, userId)
        loadBalance(view, userId)
        loadMembershipStatus(view, userId)
        loadUnitPrice(view)

        // The open-member entry starts hidden, and loadMembershipStatus also sets it to GONE in
        // both of its branches.
        view.findViewById<View>(R.id.my_open_member).visibility = View.GONE
        view.findViewById<View>(R.id.my_open_member).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "开通会员")
            showMemberPurchaseDialog(userId)
        }

        val checkinBtn = view.findViewById<Button>(R.id.my_checkin)
        val checkinTip = view.findViewById<TextView>(R.id.my_checkin_tip)

        val checkinDays = view.findViewById<TextView>(R.id.my_checkin_days)
        checkinBtn.setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "签到")
            // The tip view works as this view's checked-in marker. It is made visible after a
            // successful check-in, and later taps are then answered locally with a toast, with no
            // server call. Before that, the server's alreadyCheckedIn answer decides.
            if (checkinTip.visibility == View.VISIBLE) {
                Toast.makeText(requireContext(), getString(R.string.today_checked_in), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The button is disabled during the request so a second tap cannot submit again. It is
            // re-enabled as soon as a response or an exception arrives, before the result is
            // parsed.
            checkinBtn.isEnabled = false
            scope.launch {
                try {
                    val res = CheckinFetch(userId)()
                    checkinBtn.isEnabled = true
                    if (res.isSuccessful) {
                        val body = res.body()
                        if (body?.success == true) {
                            val data = body.data
                            // Each field is read from either response shape with its own default:
                            // a missing gotCredits or streakDays counts as 0, and a missing
                            // alreadyCheckedIn counts as false. Map values are accepted as any
                            // Number and converted, so 5 and 5.0 both give 5.
                            val gotCredits = when (data) {
                                is JsonObject -> data.get("gotCredits")?.asInt ?: 0
                                is Map<*, *> -> (data["gotCredits"] as? Number)?.toInt() ?: 0
                                else -> 0
                            }
                            val newBalance = when (data) {
                                is JsonObject -> data.get("newBalance")?.asDouble ?: 0.0
                                is Map<*, *> -> (data["newBalance"] as? Number)?.toDouble() ?: 0.0
                                else -> 0.0
                            }
                            val streakDays = when (data) {
                                is JsonObject -> data.get("streakDays")?.asInt ?: 0
                                is Map<*, *> -> (data["streakDays"] as? Number)?.toInt() ?: 0
                                else -> 0
                            }
                            val alreadyCheckedIn = when (data) {
                                is JsonObject -> data.get("alreadyCheckedIn")?.asBoolean ?: false
                                is Map<*, *> -> data["alreadyCheckedIn"] as? Boolean == true
                                else -> false
                            }
                            // The balance is reloaded from the server after every successful
                            // response, including the already-checked-in case, instead of using
                            // newBalance from this response.
                            loadBalance(view, userId)
                            if (alreadyCheckedIn) {
                                Toast.makeText(requireContext(), getString(R.string.today_checked_in), Toast.LENGTH_SHORT).show()
                            } else {
                                val tipTv = view.findViewById<TextView>(R.id.my_checkin_tip)
                                val daysTv = view.findViewById<TextView>(R.id.my_checkin_days)
                                tipTv.text = getString(R.string.checkin_tip_done, gotCredits)
                                tipTv.visibility = View.VISIBLE
                                daysTv.visibility = View.VISIBLE
                                // A streak of 1 or less leaves the days text unchanged. For a
                                // streak of 5, "%d" in the n_days string is replaced with "5" by
                                // plain text substitution, not by String.format.
                                if (streakDays > 1) {
                                    daysTv.text = getString(R.string.n_days).replace("%d", streakDays.toString())
                                }
                                Toast.makeText(requireContext(), getString(R.string.checkin_reward, gotCredits), Toast.LENGTH_SHORT).show()
                            }
                        } else Toast.makeText(requireContext(), body?.message ?: getString(R.string.checkin_failed), Toast.LENGTH_SHORT).show()
                    } else Toast.makeText(requireContext(), FriendlyError.friendlyMessage(res, getString(R.string.checkin_failed)), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    checkinBtn.isEnabled = true
                    Toast.makeText(requireContext(), FriendlyError.networkError(requireContext()), Toast.LENGTH_SHORT).show()
                }
            }
        }

        // These dialogs use the userId captured when the view was created. The delete-account
        // entry instead re-reads it from preferences at click time.
        view.findViewById<View>(R.id.my_purchase).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "购买次数")
            showPurchaseDialog(userId)
        }
        view.findViewById<View>(R.id.my_orders).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "订单记录")
            showOrdersDialog(userId)
        }
        view.findViewById<View>(R.id.my_balance_ledger).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "消费记录")
            showBalanceLedgerDialog(userId)
        }
        view.findViewById<View>(R.id.my_service).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "客服")
            showServiceDialog()
        }
        view.findViewById<View>(R.id.my_agent).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "代理合作")
            startActivity(Intent(requireContext(), AgentActivity::class.java))
        }

        view.findViewById<View>(R.id.my_feedback).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "意见反馈")
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }

        view.findViewById<View>(R.id.my_change_pwd).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "修改密码")
            startActivity(Intent(requireContext(), ChangePasswordActivity::class.java))
        }
        // Hide language setting.
        view.findViewById<View>(R.id.my_language).visibility = View.GONE
        view.findViewById<View>(R.id.my_privacy_policy).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "隐私政策")
            // The policy page opens in WebViewActivity, which receives the URL and the title as
            // intent extras.
            val url = getString(R.string.privacy_policy_url)
            startActivity(Intent(requireContext(), WebViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", getString(R.string.privacy_policy))
            })
        }
        view.findViewById<View>(R.id.my_delete_account).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "注销账号")
            showDeleteAccountDialog(prefs.getInt("userId", 0))
        }
        // Logout runs in this order: clear the in-memory session, then the stored account fields
        // (the privacy-consent record is kept), then start the login screen with NEW_TASK and
        // CLEAR_TASK so the old task is removed, and finally finish the hosting activity.
        view.findViewById<View>(R.id.my_logout).setOnClickListener {
            TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "退出登录")
            AppState.clearSession()
            PrivacyConsentHelper.clearAccountPrefsButKeepConsent(requireContext())
            val ctx = requireContext()
            val intent = Intent(ctx, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            activity?.finish()
        }
    }

    /**
     * Removes the saved app_lang choice, then restarts at the language selection screen in a new,
     * cleared task with the extra from_settings set to true, and finishes the hosting activity.
     */
    private fun onLanguageClick(@Suppress("UNUSED_PARAMETER") v: View) {
        TrackingHelper.trackAction(requireContext(), "/pages/my/my", "点击按钮", "语言")
        requireContext().getSharedPreferences("elrevan", android.content.Context.MODE_PRIVATE)
            .edit().remove("app_lang").apply()
        val intent = Intent(requireContext(), LanguageSelectionActivity::class.java)
        intent.putExtra("from_settings", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        activity?.finish()
    }

    /**
     * Re-reads preferences on each resume so values changed on other screens appear. The user
     * rows, balance and unit price are reloaded; membership status is not. Nothing happens when no
     * user is stored or the view no longer exists.
     */
    override fun onResume() {
        super.onResume()
        val prefs = requireContext().getSharedPreferences("elrevan", android.content.Context.MODE_PRIVATE)
        val userId = prefs.getInt("userId", 0)
        if (userId != 0) {
            val view = view ?: return
            val loginType = prefs.getString("loginType", "") ?: ""
            refreshUserRows(view, prefs, loginType, userId)
            loadBalance(view, userId)
            loadUnitPrice(view)
        }
    }

    /**
     * Cancelling scope stops pending loads and payment follow-ups so their callbacks do not reach
     * a destroyed fragment. A cancelled scope also runs no newly launched coroutines.
     */
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** 用户名/手机号/邮箱三行 */
    internal fun refreshUserRows(v: View, prefs: SharedPreferences, loginType: String, userId: Int) {
        // Stored values are trimmed, so a whitespace-only value counts as not set and its row
        // offers Add.
        val username = prefs.getString("userUsername", "")?.trim().orEmpty()
        val phone = prefs.getString("userPhone", "")?.trim().orEmpty()
        val email = prefs.getString("userEmail", "")?.trim().orEmpty()
        val isPhoneLogin = (loginType == "phone")
        val isEmailLogin = (loginType == "email")

        // Each row gets one of three states. An empty value shows Add. A value that is the login
        // account, or a row with no modify action, shows the grey read-only label with no click
        // listener. Anything else shows Modify. The listener is cleared with null because the same
        // TextView is rebound on every refresh and would otherwise keep an earlier Add or Modify
        // handler.
        fun bindRow(
            valueId: Int,
            actionId: Int,
            value: String,
            onAdd: () -> Unit,
            onModify: (() -> Unit)?,
            isLoginFixed: Boolean
        ) {
            val valueTv = v.findViewById<TextView>(valueId)
            val actionTv = v.findViewById<TextView>(actionId)
            valueTv.text = value.ifEmpty { getString(R.string.not_set) }
            when {
                value.isEmpty() -> {
                    actionTv.text = getString(R.string.add)
                    actionTv.setTextColor(requireContext().getColor(R.color.primary))
                    actionTv.setOnClickListener { onAdd() }
                }
                isLoginFixed || onModify == null -> {
                    actionTv.text = getString(R.string.login_account_readonly)
                    actionTv.setTextColor(0xFF999999.toInt())
                    actionTv.setOnClickListener(null)
                }
                else -> {
                    actionTv.text = getString(R.string.modify)
                    actionTv.setTextColor(requireContext().getColor(R.color.primary))
                    actionTv.setOnClickListener { onModify() }
                }
            }
        }

        // The username row is read-only as soon as it has a value, whatever the login type. A
        // username can therefore be set once through showUsernameDialog but not changed here.
        bindRow(
            R.id.my_username_value,
            R.id.my_username_action,
            username,
            { showUsernameDialog(userId) },
            { },
            isLoginFixed = username.isNotEmpty()
        )

        // Phone and email rows become read-only only when they are the login method. Example: with
        // loginType "email" and both fields set, the phone row shows Modify and the email row
        // shows the read-only label.
        bindRow(
            R.id.my_phone_value,
            R.id.my_phone_action,
            phone,
            { showPhoneDialog(userId, "") },
            if (phone.isNotEmpty()) ({ showPhoneDialog(userId, phone) }) else null,
            isLoginFixed = isPhoneLogin
        )

        bindRow(
            R.id.my_email_value,
            R.id.my_email_action,
            email,
            { showEmailDialog(userId, "") },
            if (email.isNotEmpty()) ({ showEmailDialog(userId, email) }) else null,
            isLoginFixed = isEmailLogin
        )
    }

    /** 从会员状态接口的 data 取 isMember、expireAt，更新右上角会员信息 */
    internal fun loadMembershipStatus(v: View, userId: Int) {
        // Fetches status off the main thread and updates the header in place. A failed or
        // unsuccessful response, or an exception, leaves the header untouched. isMember and
        // expireAt are read from either a JsonObject or a Map, and a JSON null expireAt counts as
        // absent. A non-empty expireAt is converted to local time by formatExpireAtLocal before it
        // is shown.
        scope.launch {
            try {
                val res = withContext(Dispatchers.IO) { MembershipStatusFetch(userId)() }
                if (!res.isSuccessful || res.body()?.success != true) return@launch
                val raw = res.body()?.data
                val data = when {
                    raw is JsonObject -> raw
                    else -> null
                }
                val isMember = when {
                    data != null -> data.get("isMember")?.asBoolean ?: false
                    raw is Map<*, *> -> (raw as Map<*, *>)["isMember"] as? Boolean ?: false
                    else -> false
                }
                val expireAtVal = when {
                    data != null -> data.get("expireAt")?.let { if (it.isJsonNull) null else it.asString }
                    raw is Map<*, *> -> (raw as Map<*, *>)["expireAt"] as? String
                    else -> null
                }
                val expireAt = expireAtVal?.takeIf { it.isNotEmpty() }?.let { formatExpireAtLocal(it) } ?: ""
                withContext(Dispatchers.Main) {
                    val badge = v.findViewById<TextView>(R.id.my_vip_badge)
                    val expireTv = v.findViewById<TextView>(R.id.my_expire_time)
                    val chevron = v.findViewById<View>(R.id.my_open_member)
                    // There are three outcomes. A member with a known expiry gets the gold VIP
                    // badge and a green date. A non-member, or a member with no expiry, gets the
                    // purple open-member badge: with an orange expired-prefixed date when expireAt
                    // exists, otherwise with no date. The open-member entry is hidden in all
                    // cases.
                    if (isMember && expireAt.isNotEmpty()) {
                        badge.text = getString(R.string.vip_18)
                        badge.setTextColor(0xFFFFD700.toInt())
                        chevron.visibility = View.GONE
                        expireTv.text = expireAt
                        expireTv.setTextColor(0xFF4CAF50.toInt())
                        expireTv.visibility = View.VISIBLE
                    } else {
                        badge.text = getString(R.string.open_member)
                        badge.setTextColor(0xFF9C6FFF.toInt())
                        chevron.visibility = View.GONE
                        if (expireAt.isNotEmpty()) {
                            expireTv.text = getString(R.string.expired_prefix, expireAt)
                            expireTv.setTextColor(0xFFFF9800.toInt())
                            expireTv.visibility = View.VISIBLE
                        } else {
                            expireTv.visibility = View.GONE
                        }
                    }
                }
            } catch (_: Exception) {
                // 会员状态失败时静默忽略
            }
        }
    }

    /** Purchase times dialog from common module. */
    private fun showPurchaseDialog(userId: Int) {
        // Passes the cached unitPrice, which is still 10.0 if loadUnitPrice has not finished.
        // onAfterPay re-reads the view because the dialog can outlive it.
        PurchaseTimesDialogHelper.show(
            activity = requireActivity() as AppCompatActivity,
            userId = userId,
            scope = scope,
            unitPrice = unitPrice,
            trackingPagePath = "/pages/my/my",
            onAfterPay = { getView()?.let { loadBalance(it, userId) } }
        )
    }

    /**
     * Replaces the balance text after a successful response, formatted by
     * formatRemainingBalanceDisplay. A missing balance field shows as 0. A failed response or an
     * exception leaves the previous text. A layout without my_balance is tolerated by the nullable
     * lookup.
     */
    internal fun loadBalance(v: View, userId: Int) {
        scope.launch {
            try {
                val res = withContext(Dispatchers.IO) { BalanceFetch(userId)() }
                if (res.isSuccessful && res.body()?.success == true) {
                    val data = res.body()?.data
                    val b = when {
                        data is JsonObject -> data.get("balance")?.asDouble ?: 0.0
                        data is Map<*, *> -> (data["balance"] as? Number)?.toDouble()
                        else -> null
                    }
                    v.findViewById<TextView>(R.id.my_balance)?.text =
                        formatRemainingBalanceDisplay(v.context, b ?: 0.0)
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * Reads an optional text field from price data. A missing key or JSON null gives null, and so
     * does a Map value that is not a String. Any string comes back trimmed, so "  Sale  " becomes
     * "Sale" and a whitespace-only value becomes empty.
     */
    private fun getStringFromPriceData(data: Any?, key: String): String? =
        when {
            data is JsonObject -> data.get(key)?.let { if (it.isJsonNull) null else it.asString }?.trim()
            data is Map<*, *> -> (data as? Map<*, *>)?.get(key) as? String
            else -> null
        }?.trim()

    /** 拉取单价与会员价格并缓存，同时更新页面 UI */
    private fun loadUnitPrice(v: View) {
        // One response supplies the purchase price, both membership prices and three texts. Each
        // price falls back to its own default when it is missing, or when it is not a number in a
        // Map. For example, a response with only unitPrice 12 sets unitPrice to 12 and resets the
        // member prices to 19.9 and 159.0. A successful response with null data changes nothing.
        scope.launch {
            try {
                val res = withContext(Dispatchers.IO) {
                    UnitPriceFetch(this@MyFragment)()
                }
                if (res.isSuccessful && res.body()?.success == true) {
                    val data = res.body()?.data ?: return@launch
                    unitPrice = when {
                        data is JsonObject -> data.get("unitPrice")?.asDouble ?: 10.0
                        data is Map<*, *> -> (data as? Map<*, *>)?.get("unitPrice") as? Number
                        else -> null
                    }?.toDouble() ?: 10.0
                    monthlyMemberPrice = when {
                        data is JsonObject -> data.get("monthlyMemberPrice")?.asDouble ?: 19.9
                        data is Map<*, *> -> (data as? Map<*, *>)?.get("monthlyMemberPrice") as? Number
                        else -> null
                    }?.toDouble() ?: 19.9
                    yearlyMemberPrice = when {
                        data is JsonObject -> data.get("yearlyMemberPrice")?.asDouble ?: 159.0
                        data is Map<*, *> -> (data as? Map<*, *>)?.get("yearlyMemberPrice") as? Number
                        else -> null
                    }?.toDouble() ?: 159.0
                    val promoText = getStringFromPriceData(data, "promoText")
                    val memberIntroText = getStringFromPriceData(data, "memberIntroText")
                    val announcementText = getStringFromPriceData(data, "announcementText")
                    // The announcement is cached even when it is empty. showMemberPurchaseDialog
                    // fetches it again whenever the cached text is blank.
                    cachedAnnouncementText = announcementText ?: ""
                    withContext(Dispatchers.Main) {
                        // The promo and member-intro views are hidden when their text is missing
                        // or empty. Each is looked up nullable, so a layout without one is
                        // skipped.
                        v.findViewById<TextView>(R.id.my_purchase_promo)?.let { tv ->
                            if (promoText.isNullOrEmpty()) {
                                tv.visibility = View.GONE
                            } else {
                                tv.text = promoText
                                tv.visibility = View.VISIBLE
                            }
                        }
                        v.findViewById<TextView>(R.id.my_member_intro)?.let { tv ->
                            if (memberIntroText.isNullOrEmpty()) {
                                tv.visibility = View.GONE
                            } else {
                                tv.text = memberIntroText
                                tv.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * Shows the trimmed text, or hides the view when nothing but whitespace is left. The member
     * dialog's cached path and fetch path both go through here.
     */
    internal fun applyMemberAnnouncement(announcementTv: TextView, text: String) {
        val s = text.trim()
        if (s.isNotEmpty()) {
            announcementTv.text = s
            announcementTv.visibility = View.VISIBLE
        } else {
            announcementTv.visibility = View.GONE
        }
    }

    /** 月卡/年卡 + 公告 + 支付 */
    private fun showMemberPurchaseDialog(userId: Int) {
        // Builds the membership dialog. Monthly is preselected, prices come from the cached
        // fields, and the payment-method group stays hidden until isAlipayIncluded answers; an
        // error there keeps it hidden. Submitting creates a server order for the selected type and
        // then routes the response to Alipay or WeChat.
        val ctx = requireContext()
        val dialogView = layoutInflater.inflate(R.layout.dialog_member_purchase, null)
        val dialog = AlertDialog.Builder(ctx).setView(dialogView).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        var selectedType = "monthly_member"
        val cardMonthly = dialogView.findViewById<LinearLayout>(R.id.member_card_monthly)
        val cardYearly = dialogView.findViewById<LinearLayout>(R.id.member_card_yearly)
        val priceMonthly = dialogView.findViewById<TextView>(R.id.member_price_monthly)
        val priceYearly = dialogView.findViewById<TextView>(R.id.member_price_yearly)
        val btnBack = dialogView.findViewById<Button>(R.id.member_btn_back)
        val btnSubmit = dialogView.findViewById<Button>(R.id.member_btn_submit)
        val announcementTv = dialogView.findViewById<TextView>(R.id.member_announcement_notice)
        val payMethodGroup = dialogView.findViewById<RadioGroup>(R.id.member_pay_method_group)
        payMethodGroup.visibility = View.GONE
        scope.launch {
            val showAlipay = try {
                isAlipayIncluded()
            } catch (_: Exception) {
                false
            }
            withContext(Dispatchers.Main) {
                payMethodGroup.visibility = if (showAlipay) View.VISIBLE else View.GONE
            }
        }
        // A non-blank cached announcement is shown at once. Otherwise it is fetched again from the
        // price endpoint, and this fetch only updates the dialog, not cachedAnnouncementText. A
        // non-success response hides the notice; an exception leaves the notice as the layout
        // defines it.
        if (cachedAnnouncementText.isNotBlank()) {
            applyMemberAnnouncement(announcementTv, cachedAnnouncementText)
        } else {
            scope.launch {
                try {
                    val res = withContext(Dispatchers.IO) { UnitPriceFetch(this@MyFragment)() }
                    val text = if (res.isSuccessful && res.body()?.success == true)
                        getStringFromPriceData(res.body()?.data, "announcementText") ?: ""
                    else ""
                    withContext(Dispatchers.Main) { applyMemberAnnouncement(announcementTv, text) }
                } catch (_: Exception) { }
            }
        }
        // Prices are shown after the ¥ sign with two decimals, so 19.9 becomes ¥19.90. They are
        // the values cached when the dialog opens; a later price load does not update an open
        // dialog.
        priceMonthly.text = "\u00A5${"%.2f".format(monthlyMemberPrice)}"
        priceYearly.text = "\u00A5${"%.2f".format(yearlyMemberPrice)}"
        // Only the selected card gets the active background. selectedType is the same local
        // variable the submit handler reads when it builds the order.
        fun updateSelection() {
            cardMonthly.setBackgroundResource(if (selectedType == "monthly_member") R.drawable.bg_member_card_active else R.drawable.bg_member_card)
            cardYearly.setBackgroundResource(if (selectedType == "yearly_member") R.drawable.bg_member_card_active else R.drawable.bg_member_card)
        }
        updateSelection()
        cardMonthly.setOnClickListener { selectedType = "monthly_member"; updateSelection() }
        cardYearly.setOnClickListener { selectedType = "yearly_member"; updateSelection() }
        dialogView.findViewById<View>(R.id.member_dialog_close).setOnClickListener { dialog.dismiss() }
        dialogView.findViewById<TextView>(R.id.member_agreement_link)?.setOnClickListener {
            startActivity(Intent(ctx, WebViewActivity::class.java).apply {
                putExtra("url", getString(R.string.member_agreement_url))
                putExtra("title", getString(R.string.member_agreement_title))
            })
        }
        btnBack.setOnClickListener { dialog.dismiss() }
        btnSubmit.setOnClickListener {
            TrackingHelper.trackAction(ctx, "/pages/my/my", "点击按钮", "会员立即支付")
            // While the order is created and paid, the button is disabled and relabelled. The
            // finally block restores it after every outcome, including after the dialog has been
            // dismissed.
            btnSubmit.isEnabled = false
            btnSubmit.text = getString(R.string.creating_order)
            scope.launch {
                try {
                    // Alipay is requested only when the method group has been made visible and its
                    // Alipay radio button is checked. In every other case the order asks for
                    // WeChat.
                    val useAlipay = payMethodGroup.visibility == View.VISIBLE &&
                        dialogView.findViewById<RadioButton>(R.id.member_pay_alipay)?.isChecked == true
                    val paymentMethod = if (useAlipay) "alipay" else "wechat"
                    val res = withContext(Dispatchers.IO) {
                        ApiClient.api.createPayment(JsonObject().apply {
                            addProperty("userId", userId)
                            addProperty("productType", selectedType)
                            addProperty("quantity", 1)
                            // The amount sent is the cached price for the selected type. If no
                            // price load has succeeded yet, that is the default 19.9 or 159.0.
                            addProperty("amount", if (selectedType == "monthly_member") monthlyMemberPrice else yearlyMemberPrice)
                            addProperty("client", "app")
                            addProperty("paymentMethod", paymentMethod)
                        })
                    }
                    val body = res.body()
                    val data = body?.data
                    val isSuccess = res.isSuccessful && body?.success == true
                    val orderNo = when {
                        data is JsonObject -> data.get("orderNo")?.asString
                        data is Map<*, *> -> (data as? Map<*, *>)?.get("orderNo") as? String
                        else -> null
                    }
                    // An order number is required before any payment SDK is launched. Which SDK
                    // runs depends on AppConfig.IS_DOMESTIC_VERSION, not on the method the user
                    // picked. The domestic branch needs an Alipay orderStr in the response and
                    // otherwise reports it missing. The other branch needs WeChat payment fields.
                    if (isSuccess && orderNo != null) {
                        if (AppConfig.IS_DOMESTIC_VERSION) {
                            val orderStr = getAlipayOrderStr(data)
                            if (orderStr != null) {
                                // Only PayResult.Success closes the dialog. Failed shows the
                                // result status when there is one, and NotInstalled shows its own
                                // toast; both keep the dialog open for another attempt.
                                when (val payResult = AlipayPayHelper.pay(requireActivity(), orderStr)) {
                                    is PayResult.Success -> {
                                        dialog.dismiss()
                                        Toast.makeText(ctx, payResult.tradeNo?.let { getString(R.string.pay_success_tip_no, it) } ?: getString(R.string.pay_success), Toast.LENGTH_LONG).show()
                                        // Asks the server about the order in its own coroutine,
                                        // without waiting for it. Failures are ignored.
                                        scope.launch {
                                            try {
                                                withContext(Dispatchers.IO) { ApiClient.api.getPaymentOrder(orderNo) }
                                            } catch (_: Exception) { }
                                        }
                                        // After an Alipay success, other screens are notified of
                                        // the purchase. If the view still exists, balance and
                                        // membership status are reloaded immediately.
                                        BusinessBroadcast.notifyMemberPurchased(ctx)
                                        val view = this@MyFragment.view
                                        if (view != null) { loadBalance(view, userId); loadMembershipStatus(view, userId) }
                                    }
                                    is PayResult.Failed -> {
                                        Toast.makeText(ctx, payResult.resultStatus?.let { getString(R.string.alipay_pay_failed_with_status, it) } ?: getString(R.string.alipay_pay_failed), Toast.LENGTH_SHORT).show()
                                    }
                                    is PayResult.NotInstalled -> {
                                        Toast.makeText(ctx, getString(R.string.alipay_not_installed), Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                Toast.makeText(ctx, getString(R.string.alipay_order_str_missing), Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            val payment = getWxAppPayment(data)
                            if (payment != null) {
                                // Both onSent and an ERR_OK result do the same four things: show
                                // the confirm tip, broadcast the waiting state, record the order
                                // in PendingOrdersManager as a member order needing a second
                                // confirmation, and close the dialog. Membership status is not
                                // reloaded on this path.
                                launchWxPay(ctx, payment, onSent = {
                                    Toast.makeText(ctx, payConfirmTip(ctx), Toast.LENGTH_LONG).show()
                                    BusinessBroadcast.notifyMemberPurchaseWaitingConfirm(ctx)
                                    PendingOrdersManager.add(ctx, orderNo, type = "member", waitingSecondConfirm = true)
                                    dialog.dismiss()
                                }, onResult = { errCode ->
                                    when (errCode) {
                                        BaseResp.ErrCode.ERR_OK -> {
                                            Toast.makeText(ctx, payConfirmTip(ctx), Toast.LENGTH_LONG).show()
                                            BusinessBroadcast.notifyMemberPurchaseWaitingConfirm(ctx)
                                            PendingOrdersManager.add(ctx, orderNo, type = "member", waitingSecondConfirm = true)
                                            dialog.dismiss()
                                        }
                                        // A user cancel or any other error code only shows a
                                        // toast, and the dialog stays open.
                                        BaseResp.ErrCode.ERR_USER_CANCEL -> Toast.makeText(ctx, getString(R.string.pay_cancelled), Toast.LENGTH_SHORT).show()
                                        else -> Toast.makeText(ctx, getString(R.string.wechat_pay_failed), Toast.LENGTH_SHORT).show()
                                    }
                                })
                            } else {
                                Toast.makeText(ctx, getString(R.string.wechat_not_installed), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        // Shown for a failed response or a success without orderNo. It uses the
                        // server message when there is one, otherwise the generic create-order
                        // failure text.
                        Toast.makeText(ctx, body?.message ?: getString(R.string.create_order_failed), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(ctx, FriendlyError.networkError(ctx), Toast.LENGTH_SHORT).show()
                } finally {
                    btnSubmit.isEnabled = true
                    btnSubmit.text = getString(R.string.btn_submit_buy)
                }
            }
        }
        dialog.show()
    }

    /**
     * Loads ledger items and shows them in a plain AlertDialog built in code. Only JsonObject data
     * is read; any other shape, or an object without an items array, gives an empty dialog. Each
     * row shows the label (falling back to recordType, then to empty), the balance left after the
     * record, and the amount spent.
     */
    private fun showBalanceLedgerDialog(userId: Int) {
        scope.launch {
            try {
                val res = withContext(Dispatchers.IO) { balanceLedgerRequest(userId) }
                if (!res.isSuccessful || res.body()?.success != true) {
                    Toast.makeText(requireContext(), FriendlyError.friendlyMessage(res, getString(R.string.balance_ledger_load_failed)), Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val data =
                    when (val raw = res.body()?.data) {
                        is JsonObject ->
                            try {
                                Gson().toJsonTree(raw).asJsonObject
                            } catch (_: Exception) {
                                JsonObject()
                            }
                        else -> JsonObject()
                    }
                val items = if (data.has("items") && data.get("items").isJsonArray) data.getAsJsonArray("items") else JsonArray()
                withContext(Dispatchers.Main) {
                    // 消费记录列表：每项描述(label)、剩余次数、消费 N 次
                    val ctx = requireContext()
                    val container = LinearLayout(ctx).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(24, 16, 24, 24)
                    }
                    items.forEach { item ->
                        val obj = item.asJsonObject
                        val label = obj.get("label")?.asString ?: obj.get("recordType")?.asString ?: ""
                        val amount = obj.get("amount")?.asDouble ?: 0.0
                        val balanceAfter = obj.get("balanceAfter")?.asDouble ?: 0.0
                        val row = LinearLayout(ctx).apply {
                            orientation = LinearLayout.VERTICAL
                            setPadding(0, 12, 0, 12)
                        }
                        row.addView(TextView(ctx).apply { text = label; textSize = 15f })
                        row.addView(
                            TextView(ctx).apply {
                                // Values within 1e-6 of a whole number use the integer format;
                                // others use the decimal format. For example, balanceAfter 12.0
                                // passes 12 as an Int, and 2.5 passes 2.5 as a Double. The amount
                                // line below applies the same test.
                                text = getString(R.string.remaining_times_with_value) + " " +
                                    getString(
                                        if (kotlin.math.abs(balanceAfter - balanceAfter.toLong()) < 1e-6)
                                            R.string.remaining_times_value_int_fmt
                                        else
                                            R.string.remaining_times_value_decimal_fmt,
                                        if (kotlin.math.abs(balanceAfter - balanceAfter.toLong()) < 1e-6) balanceAfter.toLong().toInt() else balanceAfter
                                    )
                                textSize = 14f
                                setTextColor(0xFF666666.toInt())
                            }
                        )
                        row.addView(
                            TextView(ctx).apply {
                                text = getString(
                                    R.string.ledger_times_spent,
                                    if (kotlin.math.abs(amount - amount.toLong()) < 1e-6) amount.toLong().toInt() else amount
                                )
                                textSize = 14f
                                setTextColor(0xFFFF6B35.toInt())
                            }
                        )
                        container.addView(row)
                    }
                    AlertDialog.Builder(ctx)
                        .setTitle(getString(R.string.balance_ledger_title))
                        .setView(container)
                        .setPositiveButton(getString(R.string.close), null)
                        .show()
                }
            } catch (_: Exception) { Toast.makeText(requireContext(), getString(R.string.balance_ledger_load_failed), Toast.LENGTH_SHORT).show() }
        }
    }

    // region 我的訂單（支持多種 data 結構）
    internal data class OrderRecord(
        val orderNo: String,
        val amount: Double,
        val quantity: Int,
        val status: String,
        val orderType: String,
        val createTime: String?,
        val payTime: String?
    )

    /**
     * Loads the user's orders, turns each supported data shape into OrderRecord, and shows them
     * through showOrdersDialogContent. An empty result gives a no-orders toast instead of a
     * dialog. Missing text fields become "", missing numbers become 0, and orderType falls back to
     * an alternate Chinese-named key.
     */
    fun showOrdersDialog(userId: Int) {
        scope.launch {
            try {
                val res = withContext(Dispatchers.IO) { requestPaymentOrders(userId) }
                if (!res.isSuccessful || res.body()?.success != true) {
                    Toast.makeText(requireContext(), FriendlyError.friendlyMessage(res, getString(R.string.get_orders_failed)), Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val rawData = res.body()?.data
                val orders = mutableListOf<OrderRecord>()
                // Two shapes yield orders: a JsonArray of objects, and a List whose Map items are
                // read while other items are skipped. A JsonObject or other non-array data yields
                // no orders. In the JsonArray path a JSON null createTime or payTime becomes null;
                // in the List path any present value is turned into text with toString.
                when (rawData) {
                    is JsonArray -> {
                        rawData.forEach { item ->
                            val o = item.asJsonObject
                            val orderNo = o.get("orderNo")?.asString ?: ""
                            val amount = o.get("amount")?.asDouble ?: 0.0
                            val quantity = o.get("quantity")?.asInt ?: 0
                            val status = o.get("status")?.asString ?: ""
                            val orderType = o.get("orderType")?.asString ?: o.get("订单类型")?.asString ?: ""
                            val createTime = o.get("createTime")?.takeIf { !it.isJsonNull }?.asString
                            val payTime = o.get("payTime")?.takeIf { !it.isJsonNull }?.asString
                            orders.add(OrderRecord(orderNo, amount, quantity, status, orderType, createTime, payTime))
                        }
                    }
                    is JsonElement -> {
                        when {
                            rawData.isJsonArray -> {
                                rawData.asJsonArray.forEach { item ->
                                    val o = item.asJsonObject
                                    orders.add(OrderRecord(
                                        o.get("orderNo")?.asString ?: "",
                                        o.get("amount")?.asDouble ?: 0.0,
                                        o.get("quantity")?.asInt ?: 0,
                                        o.get("status")?.asString ?: "",
                                        o.get("orderType")?.asString ?: o.get("订单类型")?.asString ?: "",
                                        o.get("createTime")?.asString,
                                        o.get("payTime")?.asString
                                    ))
                                }
                            }
                        }
                    }
                    is List<*> -> {
                        rawData.forEach { item ->
                            if (item is Map<*, *>) {
                                orders.add(OrderRecord(
                                    item["orderNo"]?.toString() ?: "",
                                    (item["amount"] as? Number)?.toDouble() ?: 0.0,
                                    (item["quantity"] as? Number)?.toInt() ?: 0,
                                    item["status"]?.toString() ?: "",
                                    item["orderType"]?.toString() ?: item["订单类型"]?.toString() ?: "",
                                    item["createTime"]?.toString(),
                                    item["payTime"]?.toString()
                                ))
                            }
                        }
                    }
                }
                if (orders.isEmpty()) {
                    Toast.makeText(requireContext(), getString(R.string.no_orders), Toast.LENGTH_SHORT).show()
                    return@launch
                }
                withContext(Dispatchers.Main) { showOrdersDialogContent(orders, userId) }
            } catch (e: Exception) {
                Toast.makeText(requireContext(), FriendlyError.networkError(requireContext()), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** 订单/消费类型展示：拼成「订单类型：xxx」。 */
    internal fun localizedOrderTypeLabel(orderType: String?): String {
        // Lowercases the trimmed type to pick a localized name. An empty or missing type counts as
        // a times purchase, and an unknown type shows its trimmed original text. For example, "
        // Yearly_Member " gives the yearly member name and "gift" gives "gift". Either result is
        // prefixed with the order_type_label string and a full-width colon.
        val typeKey = orderType?.trim()?.lowercase().orEmpty()
        val typeText = when (typeKey) {
            "times", "" -> getString(R.string.order_type_times)
            "monthly_member" -> getString(R.string.monthly_member)
            "yearly_member" -> getString(R.string.yearly_member)
            "report_unlock" -> getString(R.string.order_type_report_unlock)
            "ai_advisor_single" -> getString(R.string.order_type_ai_advisor_single)
            else -> orderType?.trim().orEmpty().ifEmpty { "-" }
        }
        val label = getString(R.string.order_type_label)
        return "$label：$typeText"
    }
    // endregion

    private fun showServiceDialog() {
        // Shows fixed contact values with copy buttons. Each button puts its value on the system
        // clipboard as plain text. The copied toast appears even when the clipboard service is
        // unavailable.
        val ctx = requireContext()
        val view = LayoutInflater.from(ctx).inflate(R.layout.dialog_customer_service, null)
        val wechatText = view.findViewById<TextView>(R.id.service_wechat_text)
        val emailText = view.findViewById<TextView>(R.id.service_email_text)
        val copyWechat = view.findViewById<Button>(R.id.service_copy_wechat)
        val copyEmail = view.findViewById<Button>(R.id.service_copy_email)
        val wechatId = "service_helper01"
        val email = "support@service.example"

        wechatText.text = getString(R.string.customer_service_wechat, wechatId)
        emailText.text = getString(R.string.customer_service_email, email)

        copyWechat.setOnClickListener {
            val clip = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clip?.setPrimaryClip(ClipData.newPlainText("wechat", wechatId))
            Toast.makeText(ctx, getString(R.string.copied), Toast.LENGTH_SHORT).show()
        }
        copyEmail.setOnClickListener {
            val clip = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clip?.setPrimaryClip(ClipData.newPlainText("email", email))
            Toast.makeText(ctx, getString(R.string.copied), Toast.LENGTH_SHORT).show()
        }

        AlertDialog.Builder(ctx)
            .setTitle(getString(R.string.customer_service_title))
            .setView(view)
            .setNegativeButton(getString(R.string.close), null)
            .show()
    }

    /**
     * The caller reads userId from preferences at click time, and values of 0 or below do nothing.
     * A blank password shows a toast; the dialog still closes, because AlertDialog buttons dismiss
     * it after the click. On success, stored account fields are cleared (consent kept) and the app
     * restarts at login in a new task. On failure, the server message, or a wrong-password text
     * when it is blank, is passed through FriendlyError.apiBizMessage.
     */
    private fun showDeleteAccountDialog(userId: Int) {
        if (userId <= 0) return
        val ctx = requireContext()
        val pwdInput = EditText(ctx).apply {
            hint = getString(R.string.delete_account_password_hint)
            setPadding(48, 32, 48, 16)
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        AlertDialog.Builder(ctx)
            .setTitle(getString(R.string.delete_account_confirm_title))
            .setMessage(getString(R.string.delete_account_confirm_message))
            .setView(pwdInput)
            .setPositiveButton(getString(R.string.delete_account)) { _, _ ->
                val password = pwdInput.text.toString()
                if (password.isBlank()) {
                    Toast.makeText(ctx, getString(R.string.input_password), Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                scope.launch {
                    try {
                        val res = withContext(Dispatchers.IO) {
                            deleteAccountRequest(JsonObject().apply {
                                addProperty("userId", userId)
                                addProperty("password", password)
                            })
                        }
                        if (res.isSuccessful && res.body()?.success == true) {
                            PrivacyConsentHelper.clearAccountPrefsButKeepConsent(ctx)
                            val apiMsg = res.body()?.message
                            val tip = if (apiMsg.isNullOrBlank()) getString(R.string.delete_account_success) else apiMsg
                            Toast.makeText(ctx, tip, Toast.LENGTH_LONG).show()
                            startActivity(Intent(ctx, LoginActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            })
                            activity?.finish()
                        } else {
                            val raw = res.body()?.message
                            val fallback =
                                if (raw.isNullOrBlank()) getString(R.string.delete_account_password_wrong) else raw
                            Toast.makeText(
                                ctx,
                                FriendlyError.apiBizMessage(ctx, fallback),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(ctx, FriendlyError.networkError(ctx), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun showUsernameDialog(userId: Int) {
        val ctx = requireContext()
        val input = EditText(ctx).apply {
            hint = getString(R.string.username_hint_rule)
            setPadding(48, 32, 48, 16)
        }
        AlertDialog.Builder(ctx)
            .setTitle(getString(R.string.set_username_title))
            .setMessage(getString(R.string.set_username_login_readonly))
            .setView(input)
            .setPositiveButton(getString(R.string.save)) { _, _ ->
                val username = input.text.toString().trim()
                // After trimming, a username must be 3 to 20 ASCII letters, digits or underscores:
                // "ab" and "user-1" are rejected, "user_01" is accepted. Once the server accepts
                // it, the value is stored and the rows are rebound, which turns the username row
                // read-only.
                if (!username.matches(Regex("^[a-zA-Z0-9_]{3,20}$"))) {
                    Toast.makeText(ctx, getString(R.string.username_rule_toast), Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                scope.launch {
                    try {
                        val res = withContext(Dispatchers.IO) {
                            // Each profile dialog sends userId plus only the one changed field
                            // through requestUpdateUserInfo.
                            requestUpdateUserInfo(JsonObject().apply {
                                addProperty("userId", userId)
                                addProperty("username", username)
                            })
                        }
                        if (res.isSuccessful && res.body()?.success == true) {
                            val prefs = ctx.getSharedPreferences("elrevan", android.content.Context.MODE_PRIVATE)
                            prefs.edit().putString("userUsername", username).apply()
                            view?.let { refreshUserRows(it, prefs, prefs.getString("loginType", "") ?: "", userId) }
                            Toast.makeText(ctx, getString(R.string.save_success), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(ctx, res.body()?.message ?: getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(ctx, FriendlyError.networkError(ctx), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun showPhoneDialog(userId: Int, currentPhone: String) {
        val ctx = requireContext()
        val input = EditText(ctx).apply {
            setText(currentPhone)
            hint = getString(R.string.phone_hint_11)
            setPadding(48, 32, 48, 16)
            setRawInputType(android.text.InputType.TYPE_CLASS_PHONE)
        }
        // An empty current value titles the dialog as adding, otherwise as editing; the email
        // dialog follows the same rule.
        val isAdd = currentPhone.isEmpty()
        AlertDialog.Builder(ctx)
            .setTitle(if (isAdd) getString(R.string.add_phone_title) else getString(R.string.edit_phone_title))
            .setView(input)
            .setPositiveButton(getString(R.string.save)) { _, _ ->
                val newPhone = input.text.toString().trim().replace(" ", "").replace("-", "")
                // Spaces and hyphens are removed first. The result must then be 11 digits starting
                // with 1, with a second digit from 3 to 9. For example, "138 1234-5678" becomes
                // "13812345678" and passes, while "12812345678" fails.
                if (!newPhone.matches(Regex("^1[3-9]\\d{9}$"))) {
                    Toast.makeText(ctx, getString(R.string.phone_11_toast), Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // The current number is stripped the same way, so re-entering it with spaces still
                // counts as unchanged and no request is sent.
                if (newPhone == currentPhone.replace(" ", "").replace("-", "")) {
                    Toast.makeText(ctx, getString(R.string.phone_unchanged), Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                scope.launch {
                    try {
                        val res = withContext(Dispatchers.IO) {
                            requestUpdateUserInfo(JsonObject().apply {
                                addProperty("userId", userId)
                                addProperty("phone", newPhone)
                            })
                        }
                        // On success the new number is stored under userPhone, and the rows are
                        // rebound if the fragment still has a view.
                        if (res.isSuccessful && res.body()?.success == true) {
                            val prefs = ctx.getSharedPreferences("elrevan", android.content.Context.MODE_PRIVATE)
                            prefs.edit().putString("userPhone", newPhone).apply()
                            view?.let { refreshUserRows(it, prefs, prefs.getString("loginType", "") ?: "", userId) }
                            Toast.makeText(ctx, getString(R.string.save_success), Toast.LENGTH_SHORT).show()
                        } else
                            Toast.makeText(ctx, res.body()?.message ?: getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(ctx, FriendlyError.networkError(ctx), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    private fun showEmailDialog(userId: Int, currentEmail: String) {
        val ctx = requireContext()
        val input = EditText(ctx).apply {
            setText(currentEmail)
            hint = getString(R.string.hint_new_email)
            setPadding(48, 32, 48, 16)
            setRawInputType(android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        }
        val isAdd = currentEmail.isEmpty()
        AlertDialog.Builder(ctx)
            .setTitle(if (isAdd) getString(R.string.add_email_title) else getString(R.string.edit_email_title))
            .setView(input)
            .setPositiveButton(getString(R.string.save)) { _, _ ->
                val newEmail = input.text.toString().trim()
                if (!newEmail.matches(Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$"))) {
                    Toast.makeText(ctx, getString(R.string.email_format_toast), Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                if (newEmail == currentEmail) {
                    Toast.makeText(ctx, getString(R.string.email_unchanged), Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                scope.launch {
                    try {
                        val res = withContext(Dispatchers.IO) {
                            requestUpdateUserInfo(JsonObject().apply {
                                addProperty("userId", userId)
                                addProperty("email", newEmail)
                            })
                        }
                        if (res.isSuccessful && res.body()?.success == true) {
                            val prefs = ctx.getSharedPreferences("elrevan", android.content.Context.MODE_PRIVATE)
                            prefs.edit().putString("userEmail", newEmail).apply()
                            view?.let { refreshUserRows(it, prefs, prefs.getString("loginType", "") ?: "", userId) }
                            Toast.makeText(ctx, getString(R.string.save_success), Toast.LENGTH_SHORT).show()
                        } else
                            Toast.makeText(ctx, res.body()?.message ?: getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(ctx, FriendlyError.networkError(ctx), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    /** 剩余次数展示：最多两位小数，整数时不带小数。 */
    internal fun formatRemainingBalanceDisplay(ctx: Context, balance: Double): String {
        // Rounds to two decimals first, then uses the integer format when the rounded value is
        // whole. For example, 3.456 becomes 3.46 with the decimal format, and 4.999 rounds to 5.0
        // and shows as 5 with the integer format. kotlin.math.round rounds halves to even, so
        // 0.125 gives 0.12.
        val r = (kotlin.math.round(balance * 100.0) / 100.0)
        val isInt = kotlin.math.abs(r - r.toLong()) < 1e-6
        return if (isInt) {
            ctx.getString(R.string.remaining_times_value_int_fmt, r.toLong().toInt())
        } else {
            ctx.getString(R.string.remaining_times_value_decimal_fmt, r)
        }
    }

}
