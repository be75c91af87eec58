/*
 * Reacts to a WeChat pay result code with a toast, then reloads the user's balance and membership.
 */
package com.elrevan.ui.main

import android.content.Context
import android.widget.Toast
import com.elrevan.R

/** 微信支付結果 callback：依結果碼顯示 Toast，並刷新餘額與會員狀態 */
internal class WxPayResultCallback(
    private val ctx: Context,
    private val fragment: MyFragment,
    private val userId: Int
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        // Only 0 shows the success toast and -2 shows nothing; for example, -1 gives the failure
        // toast.
        when (code) {
            0 -> Toast.makeText(ctx, fragment.getString(R.string.pay_success), Toast.LENGTH_SHORT)
                .show()
            -2 -> { }
            else -> Toast.makeText(
                ctx,
                fragment.getString(R.string.pay_failed_or_cancelled),
                Toast.LENGTH_SHORT
            ).show()
        }
        // The reload runs for every code, including -2, but only while the fragment still has a
        // view.
        fragment.view?.let {
            fragment.loadBalance(it, userId)
            fragment.loadMembershipStatus(it, userId)
        }
    }
}
