/*
 * Builds and runs a membership purchase screen. It inflates one layout either into an AlertDialog
 * or into a caller-supplied host ViewGroup, then wires the plan cards, price labels,
 * payment-method group and buttons. show picks the container and builds a single close action.
 * wireMemberView starts two background loads (Alipay availability and server prices) and handles
 * the submit tap. Submit posts an order to createPayment and hands the response to Google Play,
 * Alipay or WeChat, checked in that order, through the get…Payment parsers. Each parser accepts
 * either a Gson JsonObject or a Map payload. The chosen plan and prices live in local vars
 * captured by the listeners, so submit uses whatever values are current when tapped.
 */
package com.elrevan.ui.billing

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.elrevan.AppLang
import com.elrevan.R
import com.elrevan.ElrevanApplication
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.billing.AlipayPayHelper
import com.elrevan.billing.ChinaPayMethods
import com.elrevan.billing.GooglePayHelper
import com.elrevan.ui.web.WebViewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Member purchase UI: monthly/yearly plan selection and payment start. */
object MemberPurchaseDialogHelper {
    /**
     * [host] null → classic AlertDialog; otherwise the member UI is embedded in [host].
     * [onCloseDialog] runs whenever the member view is closed.
     */
    fun show(
        activity: AppCompatActivity,
        userId: Int,
        scope: CoroutineScope,
        trackingPagePath: String,
        onAfterPay: () -> Unit,
        host: ViewGroup? = null,
        onCloseDialog: (() -> Unit)? = null,
    ) {
        val ctx = activity
        val layoutRes = R.layout.dialog_member_purchase
        // Passing host as parent with attachToRoot false lets the root take layout params from the
        // host without attaching it yet. The attach happens below, only in embedded mode; with
        // host null the parent is null.
        val root = LayoutInflater.from(ctx).inflate(layoutRes, host, false)
        // dialog is non-null only in dialog mode. Embedded mode relies on the host and
        // onCloseDialog instead.
        val dialog = if (host == null) {
            AlertDialog.Builder(ctx)
                .setView(root)
                .create()
                .apply {
                    // Clears the default dialog window background so the inflated layout's own
                    // background decides the look.
                    window?.setBackgroundDrawableResource(android.R.color.transparent)
                }
        } else {
            null
        }

        // One close action shared by the close icon, the back button and the createPayment
        // response. In embedded mode dialog is null, so only onCloseDialog runs, once per
        // invocation.
        val dismissEverything: () -> Unit = {
            dialog?.dismiss()
            onCloseDialog?.invoke()
        }

        // Listeners and background loads are set up before the view is shown or attached.
        wireMemberView(activity, root, userId, scope, trackingPagePath, onAfterPay, dismissEverything)

        if (host != null) {
            // Embedded mode hides the close icon. The back button still closes through
            // dismissEverything.
            root.findViewById<View>(R.id.member_dialog_close)?.visibility = View.GONE
            // Clearing the host first means a repeated show replaces the previous member view
            // instead of stacking a second one.
            host.removeAllViews()
            host.addView(root)
        } else {
            dialog?.show()
        }
    }

    private fun wireMemberView(
        activity: AppCompatActivity,
        root: View,
        userId: Int,
        scope: CoroutineScope,
        trackingPagePath: String,
        onAfterPay: () -> Unit,
        dismissEverything: () -> Unit,
    ) {
        val cardMonthly = root.findViewById<LinearLayout>(R.id.member_card_monthly)
        val cardYearly = root.findViewById<LinearLayout>(R.id.member_card_yearly)
        val priceMonthlyTv = root.findViewById<TextView>(R.id.member_price_monthly)
        val priceYearlyTv = root.findViewById<TextView>(R.id.member_price_yearly)
        val btnBack = root.findViewById<Button>(R.id.member_btn_back)
        val btnSubmit = root.findViewById<Button>(R.id.member_btn_submit)
        val announcementNotice = root.findViewById<TextView>(R.id.member_announcement_notice)
        val group = root.findViewById<RadioGroup>(R.id.member_pay_method_group)
        // Defaults shown until the price fetch succeeds. They also remain in use when the request
        // fails or a field is missing.
        var monthlyPrice = 19.9
        var yearlyPrice = 159.0
        // Hidden until the Alipay check finishes. While hidden, submit adds no paymentMethod to
        // the order body.
        group.visibility = View.GONE
        scope.launch {
            val showAlipay = try {
                // Any exception from the check counts as "no Alipay", leaving the group hidden.
                withContext(Dispatchers.IO) { ChinaPayMethods.paymentMethodsIncludeAlipay() }
            } catch (e: Exception) {
                false
            }
            // View changes are forced onto the main thread whatever dispatcher the caller's scope
            // uses.
            withContext(Dispatchers.Main) {
                if (showAlipay) {
                    group.visibility = View.VISIBLE
                } else {
                    group.visibility = View.GONE
                    // With the group hidden, the WeChat radio is pre-checked. The submit body
                    // still omits paymentMethod, because it checks the group's visibility first.
                    root.findViewById<RadioButton>(R.id.member_pay_wechat).isChecked = true
                }
            }
        }
        scope.launch {
            try {
                val res = withContext(Dispatchers.IO) {
                    ApiClient.api.getUnitPrice(lang = AppLang.apiLangOrNull(activity))
                }
                // Prices and the announcement change only when the HTTP call succeeds and the body
                // reports success == true. Otherwise the defaults stay.
                if (res.isSuccessful && res.body()?.success == true) {
                    val data = res.body()?.data
                    // The payload may arrive as a JsonObject or a Map. An absent key falls back to
                    // the same default used above, e.g. no monthlyMemberPrice gives 19.9.
                    monthlyPrice = when (data) {
                        is JsonObject -> data.get("monthlyMemberPrice")?.asDouble ?: 19.9
                        is Map<*, *> -> (data["monthlyMemberPrice"] as? Number)?.toDouble() ?: 19.9
                        else -> 19.9
                    }
                    yearlyPrice = when (data) {
                        is JsonObject -> data.get("yearlyMemberPrice")?.asDouble ?: 159.0
                        is Map<*, *> -> (data["yearlyMemberPrice"] as? Number)?.toDouble() ?: 159.0
                        else -> 159.0
                    }
                    withContext(Dispatchers.Main) {
                        // Always two decimals, e.g. 159.0 is shown as "¥159.00".
                        priceMonthlyTv.text = "¥" + String.format("%.2f", monthlyPrice)
                        priceYearlyTv.text = "¥" + String.format("%.2f", yearlyPrice)
                        val ann = getStringFromPriceData(data, "announcementText")
                        // A missing or blank announcementText becomes "", which hides the notice.
                        applyAnnouncement(announcementNotice, ann ?: "")
                    }
                }
            } catch (e: Exception) {
            }
        }

        // Shows the default prices at once. The fetch coroutine overwrites them later if it
        // succeeds.
        priceMonthlyTv.text = "¥" + String.format("%.2f", monthlyPrice)
        priceYearlyTv.text = "¥" + String.format("%.2f", yearlyPrice)

        // Also sent unchanged as productType in the order body.
        var selectedType = "monthly_member"
        updateSelection(cardMonthly, selectedType, cardYearly)

        cardMonthly.setOnClickListener {
            selectedType = "monthly_member"
            updateSelection(cardMonthly, selectedType, cardYearly)
        }
        cardYearly.setOnClickListener {
            selectedType = "yearly_member"
            updateSelection(cardMonthly, selectedType, cardYearly)
        }

        root.findViewById<View>(R.id.member_dialog_close).setOnClickListener {
            dismissEverything()
        }

        // The safe call tolerates a layout without the agreement link.
        root.findViewById<TextView>(R.id.member_agreement_link)?.setOnClickListener {
            val url = activity.getString(R.string.member_agreement_url)
            val intent = Intent(activity, WebViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", activity.getString(R.string.member_agreement_title))
            }
            activity.startActivity(intent)
        }

        btnBack.setOnClickListener { dismissEverything() }

        // Disabled while the order is created so repeated taps cannot start parallel requests.
        // Both the response path and the error path re-enable it.
        btnSubmit.setOnClickListener {
            TrackingHelper.trackAction(activity, trackingPagePath, "点击按钮", "会员立即支付")
            btnSubmit.isEnabled = false
            btnSubmit.text = activity.getString(R.string.creating_order)
            scope.launch {
                try {
                    // Read at tap time, so a tap before the price fetch completes sends the
                    // default amount.
                    val finalPrice = if (selectedType == "monthly_member") monthlyPrice else yearlyPrice
                    val body = JsonObject().apply {
                        addProperty("userId", userId)
                        addProperty("productType", selectedType)
                        addProperty("quantity", 1)
                        addProperty("amount", finalPrice)
                        addProperty("client", "app")
                        // paymentMethod is added only when the group is visible and Alipay is
                        // checked. Otherwise the key is absent.
                        if (group.visibility == View.VISIBLE &&
                            root.findViewById<RadioButton>(R.id.member_pay_alipay).isChecked
                        ) {
                            addProperty("paymentMethod", "alipay")
                        }
                    }
                    val res = withContext(Dispatchers.IO) { ApiClient.api.createPayment(body) }
                    // On any response, success or not, the button is restored and the member view
                    // closed before the payment flow starts.
                    withContext(Dispatchers.Main) {
                        btnSubmit.isEnabled = true
                        btnSubmit.text = activity.getString(R.string.pay_now)
                        dismissEverything()
                        when {
                            // An HTTP error or success != true shows FriendlyError's message, with
                            // create_order_failed as fallback. onAfterPay is not called on this
                            // path.
                            !res.isSuccessful || res.body()?.success != true -> {
                                val msg = activity.getString(R.string.create_order_failed)
                                Toast.makeText(activity, FriendlyError.friendlyMessage(res, msg), Toast.LENGTH_SHORT).show()
                            }
                            else -> {
                                val data = res.body()?.data
                                // Dispatch precedence is Google Play first, then Alipay, then
                                // WeChat app pay, else a generic "order created" toast.
                                val googlePay = getGooglePaymentData(data)
                                when {
                                    // The pair is (orderNo, productId), so productId is passed
                                    // before orderNo here.
                                    googlePay != null ->
                                        GooglePayHelper.launchPurchase(
                                            activity, googlePay.second, googlePay.first, userId,
                                            onSuccess = {
                                                Toast.makeText(activity, activity.getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
                                                onAfterPay()
                                            },
                                            onError = { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show(); onAfterPay() },
                                        )
                                    else -> {
                                        val alipayOrder = getAlipayOrderStr(data)
                                        when {
                                            alipayOrder != null ->
                                                scope.launch {
                                                    val map = withContext(Dispatchers.IO) { AlipayPayHelper.payV2(activity, alipayOrder) }
                                                    withContext(Dispatchers.Main) {
                                                        // A missing resultStatus becomes "", which matches
                                                        // neither code and takes the failure toast branch.
                                                        val status = map["resultStatus"] ?: ""
                                                        when {
                                                            status == "9000" -> {
                                                                Toast.makeText(activity, activity.getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
                                                                onAfterPay()
                                                            }
                                                            // "6001" calls onAfterPay with no toast. Every
                                                            // branch of this when calls onAfterPay.
                                                            status == "6001" -> onAfterPay()
                                                            else -> {
                                                                Toast.makeText(activity, activity.getString(R.string.alipay_pay_failed), Toast.LENGTH_SHORT).show()
                                                                onAfterPay()
                                                            }
                                                        }
                                                    }
                                                }
                                            else -> {
                                                val wxApp = getWxAppPayment(data)
                                                when {
                                                    // onSent fires once the request is handed to WeChat.
                                                    // onResult fires later, when the registered response
                                                    // callback receives a code.
                                                    wxApp != null ->
                                                        launchWxPay(activity, wxApp, onSent = {
                                                            Toast.makeText(activity, activity.getString(R.string.pay_complete_in_wechat), Toast.LENGTH_SHORT).show()
                                                        }, onResult = { code ->
                                                            when (code) {
                                                                // 0 shows success, -2 is silent, and any other code
                                                                // shows the failure toast. onAfterPay runs after all
                                                                // three.
                                                                0 ->
                                                                    Toast.makeText(activity, activity.getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
                                                                -2 -> { /* user cancelled */ }
                                                                else ->
                                                                    Toast.makeText(activity, activity.getString(R.string.pay_failed_or_cancelled), Toast.LENGTH_SHORT).show()
                                                            }
                                                            onAfterPay()
                                                        })
                                                    else -> {
                                                        // Reached when the response parsed but matched none
                                                        // of the three payment payloads.
                                                        Toast.makeText(activity, activity.getString(R.string.order_created_please_pay), Toast.LENGTH_SHORT).show()
                                                        onAfterPay()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in building, sending or dispatching lands here. The button is
                    // restored but the member view stays open, and onAfterPay is not called.
                    withContext(Dispatchers.Main) {
                        btnSubmit.isEnabled = true
                        btnSubmit.text = activity.getString(R.string.pay_now)
                        Toast.makeText(activity, FriendlyError.networkError(activity), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Returns the payment object for WeChat app pay. For a Map payload, the six PayReq fields are
     * copied into a new JsonObject as strings.
     */
    internal fun getWxAppPayment(data: Any?): JsonObject? {
        val paymentObj = when {
            data is JsonObject -> data.get("payment")?.takeIf { it.isJsonObject }?.asJsonObject
            data is Map<*, *> -> (data["payment"] as? Map<*, *>)?.let { m ->
                JsonObject().apply {
                    addProperty("appId", m["appId"]?.toString())
                    addProperty("partnerId", m["partnerId"]?.toString())
                    addProperty("prepayId", m["prepayId"]?.toString())
                    addProperty("nonceStr", m["nonceStr"]?.toString())
                    addProperty("timeStamp", m["timeStamp"]?.toString())
                    addProperty("sign", m["sign"]?.toString())
                }
            }
            else -> null
        }
        val paymentMethod = when {
            data is JsonObject -> data.get("paymentMethod")?.asString
            data is Map<*, *> -> data["paymentMethod"]?.toString()
            else -> null
        }
        // Requires paymentMethod "wechat" and a payment object containing appId and prepayId keys.
        val isWx = paymentMethod == "wechat" && paymentObj != null && paymentObj.has("appId") && paymentObj.has("prepayId")
        return if (isWx) paymentObj else null
    }

    /**
     * Returns (orderNo, productId) only when paymentMethod is "google" and both values resolve.
     */
    internal fun getGooglePaymentData(data: Any?): Pair<String, String>? {
        val paymentMethod = when {
            data is JsonObject -> data.get("paymentMethod")?.asString
            data is Map<*, *> -> data["paymentMethod"]?.toString()
            else -> null
        }
        if (paymentMethod != "google") return null
        val paymentObj = when {
            data is JsonObject -> data.get("payment")?.takeIf { it.isJsonObject }?.asJsonObject
            data is Map<*, *> -> (data["payment"] as? Map<*, *>)?.let { m ->
                JsonObject().apply {
                    addProperty("orderNo", m["orderNo"]?.toString())
                    addProperty("productId", m["productId"]?.toString())
                }
            }
            else -> null
        } ?: return null
        // orderNo is looked up in payment first and then at the top level, but the top-level
        // fallback applies only to a JsonObject payload.
        val orderNo = paymentObj.get("orderNo")?.asString ?: (data as? JsonObject)?.get("orderNo")?.asString ?: return null
        val productId = paymentObj.get("productId")?.asString ?: return null
        return orderNo to productId
    }

    /**
     * Returns the Alipay order string only when paymentMethod is "alipay" and payment contains
     * orderStr.
     */
    internal fun getAlipayOrderStr(data: Any?): String? {
        val paymentMethod = when {
            data is JsonObject -> data.get("paymentMethod")?.asString
            data is Map<*, *> -> data["paymentMethod"]?.toString()
            else -> null
        }
        if (paymentMethod != "alipay") return null
        val paymentObj = when {
            data is JsonObject -> data.get("payment")?.takeIf { it.isJsonObject }?.asJsonObject
            data is Map<*, *> -> (data["payment"] as? Map<*, *>)?.let { m ->
                JsonObject().apply {
                    addProperty("orderStr", m["orderStr"]?.toString())
                }
            }
            else -> null
        } ?: return null
        val orderStr = paymentObj.get("orderStr")?.asString ?: return null
        // A blank orderStr yields null, so dispatch moves on to the WeChat check.
        return orderStr.takeIf { it.isNotBlank() }
    }

    private fun launchWxPay(
        ctx: Context,
        payment: JsonObject,
        onSent: () -> Unit,
        onResult: (code: Int) -> Unit,
    ) {
        // With no WeChat API, only a toast is shown. Neither onSent nor onResult runs, so the
        // caller's onAfterPay is not reached.
        val api = ElrevanApplication.wxApi()
        if (api == null) {
            Toast.makeText(ctx, ctx.getString(R.string.wechat_not_installed), Toast.LENGTH_SHORT).show()
            return
        }
        val req = PayReq().apply {
            appId = payment.get("appId")?.asString
            partnerId = payment.get("partnerId")?.asString
            prepayId = payment.get("prepayId")?.asString
            // packageValue is a fixed literal rather than a server field.
            packageValue = "Sign=WXPay"
            nonceStr = payment.get("nonceStr")?.asString
            timeStamp = payment.get("timeStamp")?.asString
            sign = payment.get("sign")?.asString
        }
        // Registered before sendReq so a response cannot arrive unhandled. It clears itself on the
        // first call, making it one-shot.
        ElrevanApplication.setWxPayRespCallback { code ->
            ElrevanApplication.setWxPayRespCallback(null)
            onResult(code)
        }
        // When sendReq returns false, the callback is removed again so a later payment cannot
        // trigger this onResult.
        if (!api.sendReq(req)) {
            ElrevanApplication.setWxPayRespCallback(null)
            Toast.makeText(ctx, ctx.getString(R.string.wechat_pay_failed), Toast.LENGTH_SHORT).show()
            return
        }
        onSent()
    }

    /**
     * Reads an optional string from either payload shape.
     */
    private fun getStringFromPriceData(data: Any?, key: String): String? {
        val s = when {
            // A JSON null maps to null instead of calling asString. The value is trimmed, and an
            // empty result becomes null.
            data is JsonObject -> data.get(key)?.takeIf { !it.isJsonNull }?.asString
            data is Map<*, *> -> data[key]?.toString()
            else -> null
        }?.trim()
        return s?.ifEmpty { null }
    }

    /**
     * A blank text hides the notice, so a previously shown announcement disappears when the new
     * text is empty.
     */
    private fun applyAnnouncement(tv: TextView, text: String) {
        val t = text.trim()
        if (t.isNotEmpty()) {
            tv.text = t
            tv.visibility = View.VISIBLE
        } else {
            tv.visibility = View.GONE
        }
    }

    /**
     * The card whose type matches gets the active background and the other gets the plain one.
     * With only the two known type values, exactly one card is active.
     */
    private fun updateSelection(cardMonthly: LinearLayout, selectedType: String, cardYearly: LinearLayout) {
        cardMonthly.setBackgroundResource(
            if (selectedType == "monthly_member") R.drawable.bg_member_card_active else R.drawable.bg_member_card
        )
        cardYearly.setBackgroundResource(
            if (selectedType == "yearly_member") R.drawable.bg_member_card_active else R.drawable.bg_member_card
        )
    }
}
