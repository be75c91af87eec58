package com.elrevan.ui.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R

/**
 * Processes the result returned by Alipay, shows an appropriate toast,
 * and invokes the provided callback after payment handling.
 */
internal fun handleAlipayResult(
    resultMap: Map<String, String>,
    ctx: AppCompatActivity,
    onAfterPay: () -> Unit
) {
    // A missing resultStatus becomes an empty string and gets the failure toast. 6001 shows
    // nothing.
    when (resultMap["resultStatus"] ?: "") {
        "9000" -> Toast.makeText(ctx, ctx.getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
        "6001" -> {
            // 用户取消，安静处理
        }
        else -> Toast.makeText(ctx, ctx.getString(R.string.alipay_pay_failed), Toast.LENGTH_SHORT).show()
    }
    // Runs for every status, including a cancel.
    onAfterPay()
}
