/*
 * Passes the pair's first then second value to the API leap-month check and returns the raw
 * Retrofit response.
 */
package com.elrevan.ui.main

import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun checkLeapMonthAvailability(ym: Pair<Int, Int>): Response<ApiResponse<Any>> {
    return ApiClient.api.checkLeapMonth(
        ym.first,
        ym.second
    )
}
