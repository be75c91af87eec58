/*
 * Fetches the unit price, then the fortune summary for uid, one after the other, and returns both
 * raw responses unchecked as a pair.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun fetchFortuneSummaryPair(
        lang: String?,
        uid: Int
): Pair<Response<ApiResponse<Any>>, Response<ApiResponse<JsonObject>>> {
    val api = ApiClient.api
    val priceResp = api.getUnitPrice(lang = lang)
    val summaryResp = api.getFortuneSummary(uid, lang)
    return priceResp to summaryResp
}
