/*
 * Requests the unit price, passing the app's API language taken from the fragment's context.
 */
package com.elrevan.ui.main

import com.elrevan.AppLang
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun MyFragment.fetchUnitPrice(): Response<ApiResponse<Any>> =
    ApiClient.api.getUnitPrice(lang = AppLang.apiLangOrNull(requireContext()))
