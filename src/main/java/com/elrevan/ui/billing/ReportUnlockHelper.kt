/*
 * Unlocks a report either by spending a usage count or by paying through WeChat, Alipay or Google
 * Pay, and ends each path in a toast and, on success, a callback. show lists the choices. The
 * count path first checks with reportUnlockByTimes using deduct=false and then asks for
 * confirmation in showDeductUnlockConfirm. The payment paths go through doPay, which creates an
 * order with createPayment and branches on whichever payment data the response holds. After a
 * successful Alipay or WeChat result, OrderPaymentLoadingHelper confirms the order before the
 * callback runs, and WeChat results arrive through a callback set on ElrevanApplication that
 * clears itself on its first call.
 */
package com.elrevan.ui.billing

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.elrevan.ElrevanApplication
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.billing.AlipayPayHelper
import com.elrevan.ui.billing.MemberPurchaseDialogHelper.getAlipayOrderStr
import com.elrevan.ui.billing.MemberPurchaseDialogHelper.getGooglePaymentData
import com.elrevan.ui.billing.MemberPurchaseDialogHelper.getWxAppPayment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 报告解锁共用对话框：次数不足时提供 次数/微信/支付宝/Google Pay；
 * 发起支付 -> 显示 Loading -> 轮询订单确认成功 -> 刷新 Payment 数据。
 */
object ReportUnlockHelper {

    /** 解锁报价：是否已解锁、是否可按次数解锁 */
    data class UnlockQuote(val unlocked: Boolean, val canUnlock: Boolean)

    /** 按次数解锁的预检（deduct=false）；请求失败时视为未解锁且不可按次数解锁 */
    suspend fun fetchUnlockQuote(userId: Int, chartId: Int, isPersonality: Boolean): UnlockQuote =
        withContext(Dispatchers.IO) {
            /**
             * Any exception, such as a network or parsing failure, also yields (false, false), so
             * callers cannot tell an error apart from a report that cannot be unlocked.
             */
            try {
                val res = ApiClient.api.reportUnlockByTimes(unlockBody(userId, chartId, isPersonality, false))
                val data = res.body()?.data
                // Reads the boolean whether Gson produced a JsonObject or a Map; a missing key, a
                // non-primitive value or any other data type gives false.
                fun flag(key: String) = when (data) {
                    is JsonObject -> data.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean == true
                    is Map<*, *> -> data[key] == true
                    else -> false
                }
                // HTTP success and the body's success flag must both hold; for example, a 200
                // response with success=false still gives (false, false) and ignores the data
                // flags.
                if (res.isSuccessful && res.body()?.success == true) UnlockQuote(flag("unlocked"), flag("canUnlock"))
                else UnlockQuote(unlocked = false, canUnlock = false)
            } catch (e: Exception) {
                UnlockQuote(unlocked = false, canUnlock = false)
            }
        }

    /** 支付成功后轮询订单确认已支付：成功提示解锁并回调 [onDone]，否则提示失败 */
    suspend fun confirmReportUnlockSettled(activity: AppCompatActivity, orderNo: String, onDone: () -> Unit) {
        // The activity can finish while this suspends, so it is checked afterwards; if it has
        // finished, neither toast nor onDone runs.
        val ok = OrderPaymentLoadingHelper.awaitPaid(activity, orderNo)
        if (activity.isFinishing || activity.isDestroyed) return
        if (ok) {
            Toast.makeText(activity, activity.getString(com.elrevan.R.string.analysis_report_unlock_success), Toast.LENGTH_SHORT).show()
            onDone()
        } else {
            Toast.makeText(activity, activity.getString(com.elrevan.R.string.analysis_report_unlock_deduct_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /** 解锁支付弹窗内容：说明文字 + 微信 / 支付宝（可用时）单选 */
    fun buildReportUnlockDialogView(
        activity: AppCompatActivity,
        content: String,
        alipayAvail: Boolean,
        initialAlipay: Boolean,
        onSelect: (Boolean) -> Unit
    ): View {
        // Converts 20dp to pixels; at density 2.0 this gives 40px on the sides, 20px on top and
        // none at the bottom.
        val pad = (20 * activity.resources.displayMetrics.density).toInt()
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0)
        }
        root.addView(TextView(activity).apply {
            text = content
            textSize = 15f
        })
        val group = RadioGroup(activity)
        val wechat = RadioButton(activity).apply {
            // Distinct generated ids are what let group.check and the listener's checkedId
            // comparison tell the two buttons apart.
            id = View.generateViewId()
            text = activity.getString(com.elrevan.R.string.payment_option_wechat)
        }
        val alipay = RadioButton(activity).apply {
            id = View.generateViewId()
            text = activity.getString(com.elrevan.R.string.payment_option_alipay)
        }
        group.addView(wechat)
        // When Alipay is unavailable its button is never added, so the listener can only ever
        // report false.
        if (alipayAvail) group.addView(alipay)
        // initialAlipay is ignored unless Alipay is available, and because the listener is
        // attached after this call, the initial selection never reaches onSelect; the caller has
        // to start from the same value itself.
        group.check(if (alipayAvail && initialAlipay) alipay.id else wechat.id)
        group.setOnCheckedChangeListener { _, checkedId -> onSelect(checkedId == alipay.id) }
        root.addView(group)
        return root
    }

    /**
     * 次数不足时显示解锁弹框。
     * @param onUnlockSuccess 次数解锁成功后回调。
     * @param onPaymentDone 支付链路（微信/支付宝/Google Pay）轮询成功后回调，用于刷新 Payment 数据。
     */
    @JvmStatic
    fun show(
        activity: AppCompatActivity,
        userId: Int,
        chartId: Int,
        isPersonalityReport: Boolean,
        onUnlockSuccess: () -> Unit,
        onPaymentDone: (() -> Unit)? = null
    ) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(com.elrevan.R.string.analysis_report_unlock_title)
        builder.setNegativeButton(com.elrevan.R.string.action_cancel, null)
        // The array order must match the indices handled in the when below: 0 is counts, 1 WeChat,
        // 2 Alipay, 3 Google Pay.
        val options = arrayOf(
            activity.getString(com.elrevan.R.string.payment_option_times),
            activity.getString(com.elrevan.R.string.payment_option_wechat),
            activity.getString(com.elrevan.R.string.payment_option_alipay),
            activity.getString(com.elrevan.R.string.payment_option_googlepay)
        )
        builder.setItems(options) { d, which ->
            d.dismiss()
            when (which) {
                0 -> doReportUnlockByTimesOrOpenRecharge(activity, userId, chartId, isPersonalityReport, onUnlockSuccess)
                // A null onPaymentDone becomes a no-op, so the payment paths always have something
                // to call.
                1 -> doPay(activity, userId, chartId, activity.lifecycleScope, "wechat", onPaymentDone ?: {})
                2 -> doPay(activity, userId, chartId, activity.lifecycleScope, "alipay", onPaymentDone ?: {})
                3 -> doPay(activity, userId, chartId, activity.lifecycleScope, "google", onPaymentDone ?: {})
            }
        }
        builder.show()
    }

    /**
     * Builds the shared request body; for example, (5, 9, false, false) gives
     * {"userId":5,"chartId":9,"deduct":false}, and isPersonalityReport appears only when true.
     */
    fun unlockBody(
        userId: Int,
        chartId: Int,
        isPersonalityReport: Boolean,
        deduct: Boolean
    ) = JsonObject().apply {
        addProperty("userId", userId)
        addProperty("chartId", chartId)
        if (isPersonalityReport) add("isPersonalityReport", com.google.gson.JsonPrimitive(true))
        add("deduct", com.google.gson.JsonPrimitive(deduct))
    }

    private fun doReportUnlockByTimesOrOpenRecharge(
        activity: AppCompatActivity,
        userId: Int,
        chartId: Int,
        isPersonalityReport: Boolean,
        onUnlockSuccess: () -> Unit
    ) {
        val scope = activity.lifecycleScope
        // The request runs on IO and every UI step switches to Main. The deduct=false call only
        // checks eligibility; the actual deduction waits for the user's confirmation.
        scope.launch(Dispatchers.IO) {
            try {
                val prepareRes = ApiClient.api.reportUnlockByTimes(unlockBody(userId, chartId, isPersonalityReport, false))
                withContext(Dispatchers.Main) {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        when {
                            // A successful check opens the confirmation dialog with a null quote;
                            // HTTP 400 is shown as insufficient counts, and every other failure
                            // gets the generic failure message.
                            prepareRes.isSuccessful && prepareRes.body()?.success == true ->
                                showDeductUnlockConfirm(activity, userId, chartId, isPersonalityReport, null, activity.lifecycleScope, onUnlockSuccess)
                            prepareRes.code() == 400 ->
                                Toast.makeText(activity, activity.getString(com.elrevan.R.string.analysis_report_unlock_insufficient), Toast.LENGTH_SHORT).show()
                            else ->
                                Toast.makeText(activity, activity.getString(com.elrevan.R.string.analysis_report_unlock_deduct_failed), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (!activity.isFinishing && !activity.isDestroyed)
                        Toast.makeText(activity, FriendlyError.networkError(activity), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun doPay(
        activity: AppCompatActivity,
        userId: Int,
        chartId: Int,
        scope: CoroutineScope,
        payMethod: String,
        onDone: () -> Unit
    ) {
        // The scope runs on the main thread (lifecycleScope), so the toast and onDone at the end of
        // this block do not need a context switch.
        scope.launch {
            try {
                // Each order is for exactly one report_unlock of this chart, and payMethod is sent
                // exactly as the caller passed it.
                val body = JsonObject().apply {
                    addProperty("userId", userId)
                    addProperty("quantity", 1)
                    addProperty("productType", "report_unlock")
                    addProperty("chartId", chartId)
                    addProperty("client", "app")
                    addProperty("paymentMethod", payMethod)
                }
                val res = withContext(Dispatchers.IO) { ApiClient.api.createPayment(body) }
                val data = res.body()?.data
                // A non-2xx status or success != true hands the raw response to
                // showCreateOrderError and stops.
                if (!res.isSuccessful || res.body()?.success != true) {
                    withContext(Dispatchers.Main) { showCreateOrderError(activity, res) }
                    return@launch
                }
                // orderNo may be null; on the Alipay path that skips order confirmation, and on
                // the WeChat path it is passed on as is.
                val orderNo = when (data) {
                    is JsonObject -> data.get("orderNo")?.takeIf { it.isJsonPrimitive }?.asString
                    is Map<*, *> -> (data as Map<*, *>)["orderNo"]?.toString()
                    else -> null
                }
                // The response data, not payMethod, picks the branch: Google Pay data is tried
                // first, then an Alipay order string, then WeChat parameters, and the first
                // non-null one wins.
                val googlePay = getGooglePaymentData(data)
                if (googlePay != null) {
                    withContext(Dispatchers.Main) {
                        startGooglePurchase(activity, googlePay.second, googlePay.first, userId, scope, onDone)
                    }
                    return@launch
                }
                val alipayOrderStr = getAlipayOrderStr(data)
                if (alipayOrderStr != null) {
                    // payV2 runs on IO, and its result map is then handled on Main.
                    val resultMap = withContext(Dispatchers.IO) { AlipayPayHelper.payV2(activity, alipayOrderStr) }
                    withContext(Dispatchers.Main) { handleAlipayResult(resultMap, activity, orderNo, onDone) }
                    return@launch
                }
                val wxAppPayment = getWxAppPayment(data)
                if (wxAppPayment != null) {
                    withContext(Dispatchers.Main) { payWithWeChat(activity, wxAppPayment, scope, orderNo, onDone) }
                    return@launch
                }
                // If none of the payment data is recognised, the order exists but nothing is paid,
                // and onDone still runs straight away without any confirmation.
                Toast.makeText(activity, activity.getString(com.elrevan.R.string.order_created_please_pay), Toast.LENGTH_SHORT).show()
                onDone()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(activity, FriendlyError.networkError(activity), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 按支付参数拉起微信支付：发出后 [onLaunched]，结果码交给 [onResult]；参数不全或未能发出时提示失败。
     */
    fun launchWxPay(
        activity: AppCompatActivity,
        payment: JsonObject,
        onLaunched: () -> Unit,
        onResult: (Int) -> Unit
    ) {
        // A missing parameter and an unsent request produce the same failure toast; onLaunched
        // runs only when the request was actually sent.
        val req = wxPayReq(payment)
        if (req == null || !launchWxPay(activity, req, onResult)) {
            Toast.makeText(activity, activity.getString(com.elrevan.R.string.wechat_pay_failed), Toast.LENGTH_SHORT).show()
            return
        }
        onLaunched()
    }

    /**
     * 注册只触发一次的微信支付结果回调，并拉起微信支付；返回请求是否已发出。
     */
    private fun launchWxPay(
        activity: AppCompatActivity,
        req: PayReq,
        onResult: (Int) -> Unit
    ): Boolean {
        // The callback is set before sendReq so that the result cannot arrive unhandled, and it
        // clears itself before calling onResult so that it fires only once.
        ElrevanApplication.setWxPayRespCallback { code ->
            ElrevanApplication.setWxPayRespCallback(null)
            onResult(code)
        }
        // The WeChat API object is created and registered with the appId from the payment data
        // each time, not with a fixed id.
        val api = WXAPIFactory.createWXAPI(activity, req.appId)
        api.registerApp(req.appId)
        return api.sendReq(req)
    }

    /**
     * 确认后扣 1 次解锁报告，并提示结果。
     */
    fun showDeductUnlockConfirm(
        activity: AppCompatActivity,
        userId: Int,
        chartId: Int,
        isPersonality: Boolean,
        quote: UnlockQuote?,
        scope: CoroutineScope,
        onDone: () -> Unit
    ) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(com.elrevan.R.string.analysis_report_unlock_title)
        builder.setMessage(com.elrevan.R.string.analysis_report_unlock_ask)
        builder.setNegativeButton(com.elrevan.R.string.action_cancel, null)
        // Only the positive button starts the deduction, on the given scope; cancelling closes the
        // dialog with no further action.
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            scope.launch { showDeductUnlockConfirmCoroutine(userId, chartId, isPersonality, activity, onDone) }
        }
        builder.show()
    }

    private fun handleAlipayResult(
        result: Map<String, String>,
        activity: AppCompatActivity,
        orderNo: String?,
        onComplete: () -> Unit
    ) {
        // Only "9000" leads to success handling. "8000" shows a processing toast without calling
        // onComplete, "6001" does nothing, and any other value, including a missing key, shows a
        // failure toast.
        when (result["resultStatus"]) {
            "9000" -> {
                val scope = activity.lifecycleScope
                // With an order number, success depends on the order being confirmed. Without one,
                // the SDK result alone is treated as success.
                if (!orderNo.isNullOrEmpty()) {
                    OrderPaymentLoadingHelper.runOnAlipaySuccess(scope, activity, orderNo) { ok ->
                        if (ok) {
                            Toast.makeText(activity, activity.getString(com.elrevan.R.string.analysis_report_unlock_success), Toast.LENGTH_SHORT).show()
                            onComplete()
                        } else {
                            Toast.makeText(activity, activity.getString(com.elrevan.R.string.analysis_report_unlock_deduct_failed), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // Launching on lifecycleScope means the toast and onComplete are skipped if
                    // the activity's lifecycle has already been destroyed.
                    scope.launch {
                        Toast.makeText(activity, activity.getString(com.elrevan.R.string.analysis_report_unlock_success), Toast.LENGTH_SHORT).show()
                        onComplete()
                    }
                }
            }
            "8000" -> Toast.makeText(activity, activity.getString(com.elrevan.R.string.payment_alipay_processing), Toast.LENGTH_SHORT).show()
            "6001" -> {}
            else -> Toast.makeText(activity, activity.getString(com.elrevan.R.string.payment_alipay_failed), Toast.LENGTH_SHORT).show()
        }
    }

    private fun payWithWeChat(
        activity: AppCompatActivity,
        payment: JsonObject,
        scope: kotlinx.coroutines.CoroutineScope,
        orderNo: String?,
        onComplete: () -> Unit
    ) {
        // If any required field is missing or empty, the method returns without a toast and
        // onComplete is never called.
        val req = wxPayReq(payment) ?: return
        // A non-zero result code returns silently, with no toast and no callback.
        launchWxPay(activity, req) { code ->
            // 0 表示微信支付成功，其余为取消或失败
            if (code != 0) return@launchWxPay
            // orderNo is passed through even when null, and how that case is handled is left to
            // runOnWxPaySuccess.
            OrderPaymentLoadingHelper.runOnWxPaySuccess(scope, activity, orderNo) { ok ->
                if (ok) {
                    Toast.makeText(activity, activity.getString(com.elrevan.R.string.analysis_report_unlock_success), Toast.LENGTH_SHORT).show()
                    onComplete()
                } else {
                    Toast.makeText(activity, activity.getString(com.elrevan.R.string.analysis_report_unlock_deduct_failed), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /** 微信支付参数 → PayReq；任一必填字段缺失或为空时为 null */
    private fun wxPayReq(payment: JsonObject): PayReq? {
        // Returns null for a missing key, JSON null, an object or an array; a numeric primitive
        // becomes its text form, so a timeStamp of 12345 becomes "12345".
        fun field(name: String) = payment.get(name)?.takeIf { it.isJsonPrimitive }?.asString
        val appId = field("appId")
        val partnerId = field("partnerId")
        val prepayId = field("prepayId")
        // Both the nonceStr and noncestr spellings are accepted, and so are timeStamp and timestamp.
        val nonceStr = field("nonceStr") ?: field("noncestr")
        val timestamp = field("timeStamp") ?: field("timestamp")
        val sign = field("sign")
        if (appId.isNullOrEmpty() || partnerId.isNullOrEmpty() || prepayId.isNullOrEmpty() ||
            nonceStr.isNullOrEmpty() || sign.isNullOrEmpty() || timestamp.isNullOrEmpty()
        ) {
            return null
        }
        return buildWxParams(appId, partnerId, prepayId, nonceStr, timestamp, sign)
    }

    private fun buildWxParams(
        appId: String,
        partnerId: String,
        prepayId: String,
        nonceStr: String,
        timestamp: String,
        sign: String
    ) = PayReq().apply {
        this.appId = appId
        this.partnerId = partnerId
        this.prepayId = prepayId
        this.nonceStr = nonceStr
        this.timeStamp = timestamp
        // The package value is a constant here and is never read from the payment data.
        this.packageValue = "Sign=WXPay"
        this.sign = sign
    }
}
