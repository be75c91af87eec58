package com.elrevan.ui.main

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/**
 * 查询指定用户的支付订单列表。
 */
internal suspend fun requestPaymentOrders(userId: Int): Response<ApiResponse<Any>> =
    ApiClient.api.getPaymentOrders(userId)
