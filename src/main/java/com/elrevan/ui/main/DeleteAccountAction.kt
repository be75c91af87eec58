/*
 * Deletes the account by sending userId and password off the main thread. On success it clears the
 * session and account prefs while keeping privacy consent, then restarts at the login screen as a
 * fresh task. Failures show toasts with the body's message, FriendlyError's text for an
 * HttpException, or the generic failure string.
 */
package com.elrevan.ui.main

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.data.AppState
import com.elrevan.api.FriendlyError
import com.elrevan.ui.login.LoginActivity
import com.elrevan.util.PrivacyConsentHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * 注销账号：成功后清理本地并跳转登录页。
 */
suspend fun MyFragment.deleteAccountAction(ctx: Context, userId: Int, password: String) {
    try {
        val json = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("password", password)
        }
        val resp = withContext(Dispatchers.IO) {
            deleteAccountRequest(json)
        }
        val body = resp.body()
        if (resp.isSuccessful && body?.success == true) {
            AppState.clearSession()
            PrivacyConsentHelper.clearAccountPrefsButKeepConsent(this.requireContext())
            val intent = Intent(this.requireContext(), LoginActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes the existing activity stack, so Back
            // cannot return to the screens of the deleted account.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            this.startActivity(intent)
            this.activity?.finish()
            // The toast uses the passed ctx, because the fragment's activity was finished on the
            // line above.
            Toast.makeText(ctx, getString(R.string.delete_account_success), Toast.LENGTH_SHORT).show()
        } else {
            val msg = body?.message ?: getString(R.string.delete_account_failed)
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        }
    } catch (e: HttpException) {
        val resp = e.response()
        val errorMessage = if (resp != null) {
            // A null friendly message falls back to the generic failure string.
            FriendlyError.friendlyMessage(resp, getString(R.string.delete_account_failed))
                ?: getString(R.string.delete_account_failed)
        } else {
            getString(R.string.delete_account_failed)
        }
        Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(ctx, getString(R.string.delete_account_failed), Toast.LENGTH_SHORT).show()
    }
}
