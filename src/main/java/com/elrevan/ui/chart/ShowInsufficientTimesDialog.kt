/*
 * Opens the purchase-times dialog for the analysis page, skipping it once the activity is
 * finishing or destroyed.
 */
package com.elrevan.ui.chart

import com.elrevan.ui.billing.PurchaseTimesDialogHelper

/** 显示解析次数不足弹窗 */
internal fun AnalysisActivity.showInsufficientTimesDialog(unitPrice: Double, topReason: String) {
    if (isFinishing || isDestroyed) return
    PurchaseTimesDialogHelper.show(this, userId, scope, unitPrice, "/pages/analysis/analysis", {}, topReason)
}
