/*
 * Shows a pay dialog with the amount formatted from unitPrice and a title chosen by isPersonality.
 * The pay button passes "alipay" or "wechat" to ReportUnlockHelper.doPay, according to the channel
 * selected in the view. Cancel only closes the dialog.
 */
package com.elrevan.ui.billing

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R
import com.elrevan.api.FriendlyError
import kotlinx.coroutines.CoroutineScope

/**
 * Activity 存活时显示支付弹窗，点击“立即支付”后按所选渠道发起支付。
 */
suspend fun showPayDialog(
    activity: AppCompatActivity,
    unitPrice: Double,
    alipayAvail: Boolean,
    wechatAvail: Boolean,
    isPersonality: Boolean,
    userId: Int, chartId: Int,
    scope: CoroutineScope,
    onDone: () -> Unit
) {
    if (activity.isFinishing || activity.isDestroyed) return
    val amountStr = FriendlyError.formatAnalysisTimesAmount(unitPrice)
    // Alipay starts selected only when it is available and WeChat is not; with both available this
    // gives false, so WeChat is the default.
    val selectedAlipay = booleanArrayOf(alipayAvail && !wechatAvail)
    val content = activity.getString(R.string.analysis_report_unlock_dialog_content_fmt, amountStr)
    // The one-element array lets the view's selection callback change a value that the pay-button
    // lambda reads later.
    val view = ReportUnlockHelper.buildReportUnlockDialogView(activity, content, alipayAvail, selectedAlipay[0]) { selectedAlipay[0] = it }
    AlertDialog.Builder(activity)
        .setTitle(if (isPersonality) R.string.analysis_report_unlock_dialog_title_personality else R.string.analysis_report_unlock_dialog_title)
        .setView(view)
        .setPositiveButton(R.string.pay_now) { _, _ -> ReportUnlockHelper.doPay(activity, userId, chartId, scope, if (selectedAlipay[0]) "alipay" else "wechat", onDone) }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
