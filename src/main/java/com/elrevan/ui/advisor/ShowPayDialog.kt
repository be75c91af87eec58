package com.elrevan.ui.advisor

import androidx.appcompat.app.AppCompatActivity
import com.elrevan.ui.billing.BillingPurchaseDialogHelper

/** 购买次数弹窗 */
fun showPayDialog(
    act: AppCompatActivity,
    uid: Int,
    helper: AiAdvisorScreenHelper,
    unitPrice: Double,
    hint: String,
) = BillingPurchaseDialogHelper.show(
    act,
    uid,
    helper.scope,
    unitPrice,
    "/pages/ai-advisor/ai-advisor",
    quotaRefreshCallback(helper),
    hint,
)
