/*
 * Starts a Google purchase tied to a server order number and user. On success it toasts, then
 * confirms the report unlock for that order in the caller's scope before onDone. On error it
 * toasts the helper's message and calls onDone at once.
 */
package com.elrevan.ui.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R
import com.elrevan.billing.GooglePayHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun startGooglePurchase(
    activity: AppCompatActivity,
    productId: String,
    orderNo: String,
    userId: Int,
    scope: CoroutineScope,
    onDone: () -> Unit
) {
    GooglePayHelper.launchPurchase(
        activity = activity,
        productId = productId,
        orderNo = orderNo,
        userId = userId,
        onSuccess = {
            Toast.makeText(activity, activity.getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
            scope.launch {
                // Runs as a coroutine of the caller's scope, so cancelling that scope also stops
                // the confirmation. onDone is called only through the lambda passed to it.
                ReportUnlockHelper.confirmReportUnlockSettled(activity, orderNo) { onDone() }
            }
        },
        onError = { msg ->
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            onDone()
        }
    )
}
