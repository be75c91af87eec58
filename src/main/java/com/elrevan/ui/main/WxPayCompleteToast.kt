/*
 * A callback object that shows a short toast telling the user to finish paying in WeChat.
 */
package com.elrevan.ui.main

import android.content.Context
import android.widget.Toast
import com.elrevan.R

/** 進入微信後的提示 callback */
internal class WxPayCompleteToast(
    private val ctx: Context,
    private val fragment: MyFragment
) : () -> Unit {
    /**
     * Because it implements () -> Unit, launchWxPay can take it as a plain lambda.
     */
    override fun invoke() {
        Toast.makeText(
            ctx,
            fragment.getString(R.string.pay_complete_in_wechat),
            Toast.LENGTH_SHORT
        ).show()
    }
}
