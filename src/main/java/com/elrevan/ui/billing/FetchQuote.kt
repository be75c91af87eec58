package com.elrevan.ui.billing

/** 拉取解锁报价 */
suspend fun fetchQuote(
    userId: Int, chartId: Int, isPersonality: Boolean
): ReportUnlockHelper.UnlockQuote =
    ReportUnlockHelper.fetchUnlockQuote(userId, chartId, isPersonality)
