/*
 * Passes body unchanged to the auto-consume API call and returns its result.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient

internal suspend fun setHomeFortuneAutoConsume(body: JsonObject) = ApiClient.api.setHomeFortuneAutoConsume(body)
