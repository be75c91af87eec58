/*
 * Sends the create-payment body to the backend through the shared API client and returns the raw
 * Retrofit response.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/**
 * 發送建立付款 API 並等待後端回應。
 */
internal class CreatePaymentRequest(
    private val body: JsonObject
) {
    suspend operator fun invoke(): Response<ApiResponse<Any>> =
        ApiClient.api.createPayment(body)
}
