/*
 * Shows the pay-success toast and then runs onAfterPay, in that order, as a no-argument function.
 */
package com.elrevan.ui.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R

internal class PurchaseTimesPaySuccess(
    private val ctx: AppCompatActivity,
    private val onAfterPay: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(ctx, ctx.getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
        onAfterPay()
    }
}
