/*
 * Delegates to PurchaseTimesDialogHelper.fetchUnitPriceOrDefault to get the unit price for the
 * activity.
 */
package com.elrevan.ui.liuren

import com.elrevan.ui.billing.PurchaseTimesDialogHelper

internal suspend fun fetchLiurenUnitPrice(activity: LiurenHistoryActivity): Double =
    PurchaseTimesDialogHelper.fetchUnitPriceOrDefault(activity)
