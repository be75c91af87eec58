package com.elrevan.ui.main

import com.elrevan.api.ApiClient

/** 以單次 bundled 請求取得使用者的命盤清單 */
internal suspend fun loadBundledCharts(userId: Int) =
    ApiClient.api.getChartListBundled(userId)
