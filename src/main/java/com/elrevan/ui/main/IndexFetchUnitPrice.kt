/*
 * Requests the unit price, passing the app language taken from the fragment's context, which may
 * be null.
 */
package com.elrevan.ui.main

import com.elrevan.AppLang
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 单价 */
internal suspend fun fetchUnitPrice(fragment: IndexFragment): Response<ApiResponse<Any>> {
    // Throws if the fragment is detached.
    val ctx = fragment.requireContext()
    return ApiClient.api.getUnitPrice(lang = AppLang.apiLangOrNull(ctx))
}
