package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient

/** 僅做設預設命盤 API 呼叫，傳入已組好的 body */
internal suspend fun setDefaultChartRequest(body: JsonObject) =
    ApiClient.api.setUserDefaultChart(body)
