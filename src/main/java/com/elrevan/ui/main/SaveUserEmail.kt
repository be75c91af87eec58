/*
 * Sends the new email with the user id through requestUserInfoUpdate, and only when the server
 * reports success stores it in the "elrevan" preferences before redrawing the user rows. HTTP
 * errors and other exceptions end in a toast instead of propagating to the caller.
 */
package com.elrevan.ui.main

import android.content.Context
import android.widget.Toast
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.FriendlyError

/**
 * Save an account email address.
 * Scope: updates email field only, refreshes the user rows and shows result/error toasts.
 */
internal suspend fun MyFragment.saveUserEmail(
    email: String,
    ctx: Context,
    isAdd: Boolean,
    userId: Int
) {
    try {
        val body = JsonObject().apply { addProperty("userId", userId); addProperty("email", email) }
        val resp = requestUserInfoUpdate(body)
        // Success needs both an HTTP success code and success == true in the body, so a null body
        // counts as failure.
        if (resp.isSuccessful && resp.body()?.success == true) {
            requireContext().getSharedPreferences("elrevan", Context.MODE_PRIVATE).edit().putString("userEmail", email).apply()
            view?.let { v ->
                val prefs = requireContext().getSharedPreferences("elrevan", Context.MODE_PRIVATE)
                val loginType = requireContext().getSharedPreferences("elrevan", Context.MODE_PRIVATE).getString("loginType", "") ?: ""
                refreshUserRows(v, prefs, loginType, userId)
            }
            Toast.makeText(ctx, getString(if (isAdd) R.string.add_success else R.string.edit_success), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(ctx, FriendlyError.friendlyMessage(resp, getString(R.string.operation_failed)), Toast.LENGTH_SHORT).show()
        }
    } catch (e: retrofit2.HttpException) {
        // An HttpException that carries a response gets its friendly message, falling back to
        // content_inappropriate, and is shown as a long toast.
        val msg = e.response()?.let { FriendlyError.friendlyMessage(it, getString(R.string.content_inappropriate)) } ?: getString(R.string.content_inappropriate)
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
    } catch (_: Exception) {
        Toast.makeText(ctx, FriendlyError.networkError(requireContext()), Toast.LENGTH_SHORT).show()
    }
}
