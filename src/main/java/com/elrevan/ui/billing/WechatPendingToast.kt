package com.elrevan.ui.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R

/**
 * Displays a toast when WeChat Pay is pending and requires completion in the WeChat app.
 */
internal class WechatPendingToast(
    private val ctx: AppCompatActivity
) : () -> Unit {
    override fun invoke() {
        // Shows a toast only. Unlike WxPayResultCallback, this never calls onAfterPay.
        Toast.makeText(ctx, ctx.getString(R.string.pay_complete_in_wechat), Toast.LENGTH_SHORT).show()
    }
}
