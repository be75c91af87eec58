/*
 * Sends a user's phone number to the server as a JSON update. Only when the call succeeds and the
 * body's success flag is true does it save the number in the "elrevan" preferences, redraw the
 * user rows and show an add or edit message. Every failure ends in a toast instead: the server's
 * mapped message, a content_inappropriate fallback for an HttpException, or a network error for
 * any other exception.
 */
package com.elrevan.ui.main

import android.content.Context
import android.widget.Toast
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.FriendlyError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * 保存手机号：提交到服务端，成功后写入本地并刷新用户信息行。
 */
internal suspend fun MyFragment.savePhone(phone: String, ctx: Context, isAdd: Boolean, userId: Int) {
    try {
        val body = com.google.gson.JsonObject().apply {
            addProperty("userId", userId); addProperty("phone", phone)
        }
        // Only the request runs on IO; the steps after it resume on the caller's dispatcher.
        val response = withContext(Dispatchers.IO) { requestUpdateUserInfo(body) }
        // A 2xx reply whose body is missing, or whose success is not true, takes the failure
        // branch.
        val flag = response.isSuccessful && response.body()?.success == true
        if (flag) {
            requireContext().getSharedPreferences("elrevan", android.content.Context.MODE_PRIVATE).edit()
                .putString("userPhone", phone).apply()
            // If the view is already gone, the number is still saved but no rows are redrawn; a
            // missing loginType is passed as an empty string.
            view?.let { refreshUserRows(it, requireContext().getSharedPreferences("elrevan", android.content.Context.MODE_PRIVATE),
                requireContext().getSharedPreferences("elrevan", android.content.Context.MODE_PRIVATE).getString("loginType", "") ?: "", userId) }
            val msg = if (isAdd) R.string.add_success else R.string.edit_success
            Toast.makeText(ctx, getString(msg), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(
                ctx,
                FriendlyError.friendlyMessage(
                    response,
                    getString(R.string.operation_failed),
                ),
                Toast.LENGTH_SHORT,
            ).show()
        }
    } catch (e: HttpException) {
        // The fallback is used both when the exception carries no response and as the default
        // inside friendlyMessage.
        val line = e.response()?.let { FriendlyError.friendlyMessage(it, getString(R.string.content_inappropriate)) }
            ?: getString(R.string.content_inappropriate)
        Toast.makeText(ctx, line, Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, FriendlyError.networkError(requireContext()), Toast.LENGTH_SHORT).show()
    }
}
