/*
 * Sends a payment-creation JSON body to the API on the IO dispatcher, suspending the caller until
 * the response arrives.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

internal suspend fun createPaymentRequest(body: JsonObject): Response<ApiResponse<Any>> {
    return withContext(Dispatchers.IO) { ApiClient.api.createPayment(body) }
}
