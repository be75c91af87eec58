/*
 * Posts the user's question, the current lines key and the interpretation language as a draft, and
 * returns the raw Retrofit response for the caller to inspect.
 */
package com.elrevan.ui.main

import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import retrofit2.Response

/** 在抛掷前将问题与卦象 Key 保存为草稿。 */
internal suspend fun DivinationFragment.saveRitualDraft(uid: Int, qSave: String): Response<ApiResponse<JsonObject>> {
    val body = JsonObject().apply {
        addProperty("userId", uid)
        addProperty("question", qSave)
        addProperty("linesKey", linesKey())
        addProperty("lang", divinationInterpretLang())
    }
    return ApiClient.api.saveDivinationDraft(body)
}
