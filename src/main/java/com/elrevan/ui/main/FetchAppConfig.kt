/*
 * Requests the app config in the fragment's API language; requireContext means this must only be
 * called while the fragment is attached.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.AppLang
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

internal suspend fun HomeFragment.fetchAppConfig(): Response<ApiResponse<JsonObject>> =
        ApiClient.api.getAppConfig(AppLang.apiLangOrNull(requireContext()))
