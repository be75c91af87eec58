/*
 * Sends the prepared JSON body to the delete-account endpoint and returns the raw response.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

suspend fun MyFragment.deleteAccountRequest(json: JsonObject): Response<ApiResponse<JsonObject>> =
    ApiClient.api.deleteAccount(json)
