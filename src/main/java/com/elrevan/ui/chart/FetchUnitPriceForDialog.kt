/*
 * Suspends to fetch a unit price for the insufficient-times dialog via PurchaseTimesDialogHelper.
 */
package com.elrevan.ui.chart

import com.elrevan.ui.billing.PurchaseTimesDialogHelper

/** 用于次数不足弹窗的单价拉取 */
internal suspend fun AnalysisActivity.fetchUnitPriceForDialog(): Double {
    return PurchaseTimesDialogHelper.fetchUnitPriceOrDefault(this)
}
