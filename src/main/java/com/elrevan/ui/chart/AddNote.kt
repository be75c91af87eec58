/*
 * Builds a JSON note for the current chart and user, posts it off the main thread, and reports the
 * outcome by toast. Only a successful response whose body is an ApiResponse with success set
 * reloads the section's notes and feedback.
 */
package com.elrevan.ui.chart

import android.view.View
import android.widget.Toast

import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.ApiResponse
import com.elrevan.api.FriendlyError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

internal suspend fun AnalysisActivity.addNote(text: String, resultType: String, resultKey: String?, sectionRoot: View) {
    try {
        val body = JsonObject().apply {
            addProperty("chartId", chartId)
            addProperty("userId", userId)
            addProperty("content", text)
            addProperty("resultType", resultType)
            // resultKey is left out of the body when null, rather than sent as a JSON null.
            if (resultKey != null) addProperty("resultKey", resultKey)
        }
        val response = withContext(Dispatchers.IO) { ApiClient.api.createChartNote(body) }
        if (response.isSuccessful) {
            val result = response.body() as? ApiResponse<*>
            if (result != null && result.success) {
                runOnUiThread {
                    Toast.makeText(this@addNote, getString(R.string.note_added), Toast.LENGTH_SHORT).show()
                    loadNotesAndFeedbackForSection(sectionRoot, resultType, resultKey)
                }
                // Returning here skips the failure toast below. That toast covers both non-2xx
                // responses and 2xx bodies without success set.
                return
            }
        }
        runOnUiThread { Toast.makeText(this@addNote, FriendlyError.friendlyMessage(response, getString(R.string.content_inappropriate)), Toast.LENGTH_LONG).show() }
    } catch (e: HttpException) {
        runOnUiThread {
            // If the exception carries no response, the generic inappropriate-content string is
            // shown instead.
            val msg = e.response()?.let { FriendlyError.friendlyMessage(it, getString(R.string.content_inappropriate)) } ?: getString(R.string.content_inappropriate)
            Toast.makeText(this@addNote, msg, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) { runOnUiThread { Toast.makeText(this@addNote, FriendlyError.networkError(this@addNote), Toast.LENGTH_SHORT).show() } }
}
