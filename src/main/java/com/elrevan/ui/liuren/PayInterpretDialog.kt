/*
 * Asks the user to confirm a paid interpretation and runs it only when they choose to continue.
 */
package com.elrevan.ui.liuren

import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.elrevan.ui.billing.InterpretConfirmHelper

internal fun showPayInterpretDialog(activity: LiurenHistoryActivity, payBody: JsonObject) {
    // The message uses the effective deduction when it is positive. Zero or less falls back to the
    // per-question credit loaded with the quota.
    AlertDialog.Builder(activity)
        .setTitle("确认扣次")
        .setMessage(
            InterpretConfirmHelper.liurenInterpretConfirmMessage(
                activity,
                activity.interpretFreeQuotaRemaining,
                activity.interpretEffectiveDeduct.takeIf { it > 0.0 } ?: activity.creditQuestion,
            ),
        )
        .setNegativeButton("取消", null)
        .setPositiveButton("继续") { _, _ -> activity.runPayInterpret(payBody) }
        .show()
}
