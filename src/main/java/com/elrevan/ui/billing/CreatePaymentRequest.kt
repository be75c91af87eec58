package com.elrevan.ui.billing

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/**
 * Sends a payment creation request to the remote service.
 */
internal suspend fun createPaymentRequest(body: JsonObject): Response<ApiResponse<Any>> =
    ApiClient.api.createPayment(body)
