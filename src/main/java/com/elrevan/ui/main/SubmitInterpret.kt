/*
 * Shows a divination interpretation: if the server already stores one it is displayed directly,
 * otherwise a deduction preview is requested and passed to the fragment. Network calls run on IO
 * and UI handlers on Main, and any exception goes to the network-error handler.
 */
package com.elrevan.ui.main

import android.view.View
import com.google.gson.JsonObject
import com.elrevan.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DivinationFragment.submitInterpret(userId: Int, q: String, key: String, root: View) {
    try {
        val existingRes = withContext(Dispatchers.IO) {
            ApiClient.api.getDivinationExisting(userId, q, key, divinationInterpretLang())
        }

        // Reuse a stored interpretation if the server already has one; otherwise ask for a deduction preview.
        if (existingRes.isSuccessful) {
            val body = existingRes.body()
            if (body != null && body.success) {
                val data = body.data
                // A missing data object or flag counts as false, which leads to the preview path.
                val has = data?.get("hasInterpretation")?.asBoolean ?: false
                // A JSON null or whitespace-only interpretation becomes empty and also falls
                // through to the preview.
                val interpretation = data?.get("interpretation")?.takeIf { !it.isJsonNull }?.asString?.trim() ?: ""
                if (has && interpretation.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        showCachedInterpret(root, q, key, interpretation)
                    }
                    return
                }
            }
        }

        val previewBody = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("type", "divination")
        }
        val previewRes = withContext(Dispatchers.IO) {
            ApiClient.api.getDeductPreview(previewBody)
        }

        // The preview response is passed on without a success check, so handleInterpretPreview
        // must handle failures.
        withContext(Dispatchers.Main) {
            handleInterpretPreview(previewRes, root, userId, q, key)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            handleInterpretNetworkError(root)
        }
    }
}
