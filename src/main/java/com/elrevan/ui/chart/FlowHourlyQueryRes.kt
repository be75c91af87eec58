package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient

/** 流时查询。 */
internal suspend fun flowHourlyQueryRes(body: JsonObject) =
    ApiClient.api.getFlowHourly(body)
