package com.elrevan.ui.billing

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 支付渠道回报成功后：显示 Loading，轮询 GET payment/order/{orderNo} 直到订单已支付或超时。
 */
object OrderPaymentLoadingHelper {

    private const val POLL_INTERVAL_MS = 2000L
    private const val POLL_TIMES = 10

    fun runOnAlipaySuccess(scope: CoroutineScope, activity: AppCompatActivity, orderNo: String, onResult: (Boolean) -> Unit) {
        scope.launch { onResult(awaitPaid(activity, orderNo)) }
    }

    /** 没有订单号时无可确认，直接视为成功 */
    fun runOnWxPaySuccess(scope: CoroutineScope, activity: AppCompatActivity, orderNo: String?, onResult: (Boolean) -> Unit) {
        scope.launch { onResult(orderNo.isNullOrEmpty() || awaitPaid(activity, orderNo)) }
    }

    /** 轮询订单状态，期间显示 Loading；订单已支付为 true，超时或出错为 false */
    suspend fun awaitPaid(activity: AppCompatActivity, orderNo: String): Boolean {
        val loading = withContext(Dispatchers.Main) { showLoading(activity) }
        try {
            repeat(POLL_TIMES) { i ->
                if (i > 0) delay(POLL_INTERVAL_MS)
                val status = withContext(Dispatchers.IO) {
                    try {
                        val res = ApiClient.api.getPaymentOrder(orderNo)
                        val data = if (res.isSuccessful && res.body()?.success == true) res.body()?.data else null
                        (data as? Map<*, *>)?.get("status")?.toString()
                    } catch (e: Exception) {
                        null
                    }
                }
                if (FriendlyError.isPaymentOrderPaid(status)) return true
            }
            return false
        } finally {
            withContext(NonCancellable + Dispatchers.Main) { loading?.dismiss() }
        }
    }

    private fun showLoading(activity: AppCompatActivity): AlertDialog? {
        if (activity.isFinishing || activity.isDestroyed) return null
        val pad = (20 * activity.resources.displayMetrics.density).toInt()
        val content = LinearLayout(activity).apply {
            setPadding(pad, pad, pad, pad)
            addView(ProgressBar(activity))
            addView(TextView(activity).apply {
                text = activity.getString(R.string.pay_confirm_tip)
                setPadding(pad / 2, 0, 0, 0)
            })
        }
        return AlertDialog.Builder(activity).setView(content).setCancelable(false).show()
    }
}
