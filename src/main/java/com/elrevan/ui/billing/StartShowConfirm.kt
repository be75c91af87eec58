/*
 * Forwards to ReportUnlockHelper.showDeductUnlockConfirm only while the Activity is alive.
 */
package com.elrevan.ui.billing

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope

/** 先判活再 showDeductUnlockConfirm */
suspend fun startShowConfirm(
    activity: AppCompatActivity,
    userId: Int, chartId: Int, isPersonality: Boolean,
    quote: ReportUnlockHelper.UnlockQuote,
    scope: CoroutineScope, onDone: () -> Unit
) {
    // A finishing or destroyed Activity returns here, so no confirmation is shown and onDone is
    // never reached.
    if (activity.isFinishing || activity.isDestroyed) return
    ReportUnlockHelper.showDeductUnlockConfirm(activity, userId, chartId, isPersonality, quote, scope, onDone)
}
