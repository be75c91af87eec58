package com.elrevan.ui.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * Handles payment result messages using the Activity as context.
 * Displays a toast and performs an after-payment action.
 */
internal class PaymentMessageHandler(
    private val ctx: AppCompatActivity,
    private val onAfterPay: () -> Unit
) : (String) -> Unit {
    /**
     * Every message, success or failure, shows a toast and then runs onAfterPay.
     */
    override fun invoke(msg: String) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        onAfterPay()
    }
}
