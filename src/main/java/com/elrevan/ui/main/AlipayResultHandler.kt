package com.elrevan.ui.main

import android.content.Context
import android.widget.Toast
import com.elrevan.R

/**
 * Interpret the Alipay payment result map.
 *
 * resultStatus 9000 shows pay_success, 6001 shows nothing, any other value
 * shows alipay_pay_failed. Balance and membership status are reloaded in every case.
 */
internal fun MyFragment.handleAlipayResult(result: Map<String, String>, ctx: Context, userId: Int) {
    // A missing resultStatus becomes empty and falls through to the failure toast.
    val status = result["resultStatus"] ?: ""
    when (status) {
        "9000" -> Toast.makeText(ctx, getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
        "6001" -> { /* No toast */ }
        else -> Toast.makeText(ctx, getString(R.string.alipay_pay_failed), Toast.LENGTH_SHORT).show()
    }
    // Skipped when the view is already destroyed.
    view?.let { loadBalance(it, userId); loadMembershipStatus(it, userId) }
}
