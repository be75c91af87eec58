/*
 * Maps an Alipay result map to user feedback: resultStatus "9000" shows a success toast, then
 * confirms the report unlock for reportOrderNo before onDone runs.
 */
package com.elrevan.ui.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R

internal suspend fun handleAlipayResult(
    resultMap: Map<String, String>,
    activity: AppCompatActivity,
    reportOrderNo: String,
    onDone: () -> Unit
) {
    // A missing resultStatus becomes "" and falls to the failure toast. Only "9000" reaches
    // onDone; "6001" and failures return without calling it.
    when (resultMap["resultStatus"] ?: "") {
        "9000" -> {
            Toast.makeText(activity, activity.getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
            ReportUnlockHelper.confirmReportUnlockSettled(activity, reportOrderNo) { onDone() }
        }
        "6001" -> { /* 用户取消，不轮询 */ }
        else -> Toast.makeText(activity, activity.getString(R.string.alipay_pay_failed), Toast.LENGTH_SHORT).show()
    }
}
