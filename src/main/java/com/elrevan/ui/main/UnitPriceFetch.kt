/*
 * Requests unit price and promotion data, passing the app language taken from the fragment's
 * context; requireContext throws if the fragment is detached.
 */
package com.elrevan.ui.main

import com.elrevan.AppLang
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 请求单价与推广接口，返回 Response<ApiResponse<Object>>；在 Dispatchers.IO 中执行。 */
internal class UnitPriceFetch(private val fragment: MyFragment) {
    suspend operator fun invoke(): Response<ApiResponse<Any>> =
        ApiClient.api.getUnitPrice(lang = AppLang.apiLangOrNull(fragment.requireContext()))
}
