/*
 * Asks the API, on the IO dispatcher, to delete the payment order with the record's orderNo for
 * the given user.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

internal suspend fun deletePaymentRequest(ord: MyFragment.OrderRecord, userId: Int): Response<ApiResponse<JsonObject>> {
    return withContext(Dispatchers.IO) {
        ApiClient.api.deletePaymentOrder(ord.orderNo, userId)
    }
}
