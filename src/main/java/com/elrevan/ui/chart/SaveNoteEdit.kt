/*
 * Sends an edited note's content to the server on the IO dispatcher, then on the UI thread either
 * reloads that section's notes and feedback or shows a toast. Rejected responses and HttpException
 * both fall back to the content_inappropriate text; any other exception shows a network error.
 */
package com.elrevan.ui.chart

import android.view.View
import android.widget.Toast
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.FriendlyError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/** 保存笔记修改，并刷新笔记列表 */
internal suspend fun AnalysisActivity.saveNoteEdit(note: AnalysisNoteItem, content: String, sectionRoot: View, resultType: String, resultKey: String?) {
    try {
        val body = JsonObject().apply {
            addProperty("noteId", note.noteId)
            addProperty("userId", userId)
            addProperty("content", content)
        }
        val response = withContext(Dispatchers.IO) {
            updateChartNoteRequest(body)
        }
        // Success needs both an HTTP 2xx status and a body whose success flag is true; a null body
        // counts as failure.
        if (response.isSuccessful && response.body()?.success == true) {
            runOnUiThread {
                loadNotesAndFeedbackForSection(sectionRoot, resultType, resultKey)
            }
        } else {
            runOnUiThread {
                Toast.makeText(this, FriendlyError.friendlyMessage(response, getString(R.string.content_inappropriate)), Toast.LENGTH_LONG).show()
            }
        }
    } catch (e: HttpException) {
        runOnUiThread {
            // When the exception carries no response, the plain content_inappropriate text is
            // shown.
            val errMsg = e.response()?.let { FriendlyError.friendlyMessage(it, getString(R.string.content_inappropriate)) } ?: getString(R.string.content_inappropriate)
            Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        runOnUiThread {
            Toast.makeText(this, FriendlyError.networkError(this), Toast.LENGTH_SHORT).show()
        }
    }
}
