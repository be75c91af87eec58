package com.elrevan.ui.advisor

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 拉取盘列表（bundled 接口） */
suspend fun loadBundledChartList(userId: Int): Response<ApiResponse<Any>> =
    ApiClient.api.getChartListBundled(userId)
