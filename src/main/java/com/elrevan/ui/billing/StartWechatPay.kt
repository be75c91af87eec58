/*
 * Launches WeChat Pay through ReportUnlockHelper with a server payment object. It toasts when the
 * hand-off to WeChat happens and again when the result code arrives. Code 0 confirms the report
 * unlock for reportOrderNo in the given scope before onDone; -2 does nothing; any other code shows
 * a failure toast.
 */
package com.elrevan.ui.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.elrevan.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun startWechatPay(
    activity: AppCompatActivity,
    payment: JsonObject,
    scope: CoroutineScope,
    reportOrderNo: String,
    onDone: () -> Unit
) {
    ReportUnlockHelper.launchWxPay(
        activity = activity,
        payment = payment,
        onLaunched = {
            Toast.makeText(activity, activity.getString(R.string.pay_complete_in_wechat), Toast.LENGTH_SHORT).show()
        },
        onResult = { code ->
            when (code) {
                // Only code 0 leads to onDone; the -2 and else branches end without calling it.
                0 -> {
                    Toast.makeText(activity, activity.getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
                    scope.launch {
                        ReportUnlockHelper.confirmReportUnlockSettled(activity, reportOrderNo) { onDone() }
                    }
                }
                -2 -> { /* 用户取消，不轮询 */ }
                else -> Toast.makeText(activity, activity.getString(R.string.pay_failed_or_cancelled), Toast.LENGTH_SHORT).show()
            }
        }
    )
}
