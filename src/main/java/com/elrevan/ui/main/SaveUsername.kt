/*
 * Sends a new username for the given user to the server. On success it stores the name in the
 * "elrevan" preferences, redraws the fragment's user rows if its view still exists, and shows a
 * toast. Every failure path also ends in a toast; which message is shown depends on how the call
 * failed.
 */
package com.elrevan.ui.main

import android.content.Context
import android.widget.Toast
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun MyFragment.saveUsername(raw: String, ctx: Context, userId: Int) {
    try {
        val req = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("username", raw)
        }
        // The request runs on the IO dispatcher, and the toasts and view updates after it run back
        // on the caller's dispatcher.
        val resp = withContext(Dispatchers.IO) { ApiClient.api.updateUserInfo(req) }
        // The HTTP status and the body's success flag must both pass, so a missing body counts as
        // a failure.
        if (resp.isSuccessful && resp.body()?.success == true) {
            ctx.getSharedPreferences("elrevan", Context.MODE_PRIVATE).edit()
                .putString("userUsername", raw).apply()
            // The view is null if it was destroyed while the request ran, and the refresh is then
            // skipped.
            view?.let { rv ->
                val sp = requireContext().getSharedPreferences("elrevan", Context.MODE_PRIVATE)
                refreshUserRows(rv, sp, sp.getString("loginType", "") ?: "", userId)
            }
            Toast.makeText(ctx, ctx.getString(R.string.set_success), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(ctx, FriendlyError.friendlyMessage(resp, ctx.getString(R.string.set_failed)), Toast.LENGTH_SHORT).show()
        }
    } catch (e: HttpException) {
        // 服务端拒绝时明确告诉用户原因
        val msg = e.response()?.let { resp ->
            FriendlyError.friendlyMessage(resp, ctx.getString(R.string.content_inappropriate)) ?: ctx.getString(R.string.content_inappropriate)
        } ?: ctx.getString(R.string.content_inappropriate)
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        // Any other exception, such as a network failure, gets the generic network message.
        Toast.makeText(ctx, FriendlyError.networkError(ctx), Toast.LENGTH_SHORT).show()
    }
}
