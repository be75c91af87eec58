package com.elrevan.ui.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R

/**
 * Handles WeChat Pay result.
 * Displays a toast according to the payment outcome and runs a callback.
 */
internal class WxPayResultCallback(
    private val ctx: AppCompatActivity,
    private val onAfterPay: () -> Unit
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        // 0 means success and -2 stays silent. Any other code shows the failed-or-cancelled
        // message.
        when (code) {
            0 -> Toast.makeText(ctx, ctx.getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
            -2 -> {
                // 用户取消，安静处理
            }
            else -> Toast.makeText(
                ctx,
                ctx.getString(R.string.pay_failed_or_cancelled),
                Toast.LENGTH_SHORT
            ).show()
        }
        // Runs for every code, including -2 and failures.
        onAfterPay()
    }
}
