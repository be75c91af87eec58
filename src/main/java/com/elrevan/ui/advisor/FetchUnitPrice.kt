package com.elrevan.ui.advisor

import com.elrevan.ui.billing.PurchaseTimesDialogHelper

/** 拉取单价，取不到时用默认价 */
suspend fun fetchUnitPrice(helper: AiAdvisorScreenHelper): Double =
    PurchaseTimesDialogHelper.fetchUnitPriceOrDefault(helper.context)
