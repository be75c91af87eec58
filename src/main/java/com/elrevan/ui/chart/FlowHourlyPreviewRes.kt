package com.elrevan.ui.chart

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient

/** 流时扣费预览。 */
internal suspend fun flowHourlyPreviewRes(previewBody: JsonObject) =
    ApiClient.api.getDeductPreview(previewBody)
