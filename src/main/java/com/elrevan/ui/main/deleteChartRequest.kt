package com.elrevan.ui.main

import com.elrevan.api.ApiClient

/** 僅做刪除命盤 API 呼叫 */
internal suspend fun deleteChartRequest(row: ChartFragment.ChartRow, userId: Int) =
    ApiClient.api.deleteChart(row.chartId, userId)
