/*
 * Fetches the given user's balance ledger, always passing the fixed arguments 0 and 50.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

suspend fun MyFragment.balanceLedgerRequest(userId: Int): Response<ApiResponse<JsonObject>> =
    ApiClient.api.getBalanceLedger(userId, 0, 50)
