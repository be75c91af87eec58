/*
 * Lets the user set a new password using the token passed in the launching intent's "token" extra.
 * onCreate wires the back and submit buttons, and submit checks the input locally before it posts
 * the token and the new password. Success opens the login screen and closes this one, and any
 * failure shows a toast. The request runs in a coroutine scope owned by the activity, which
 * onDestroy cancels.
 */
package com.elrevan.ui.reset

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.databinding.ActivityResetPasswordBinding
import com.elrevan.ui.login.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResetPasswordActivity : AppCompatActivity() {
    private lateinit var binding: ActivityResetPasswordBinding
    /**
     * The Main dispatcher lets the toasts and navigation that follow the request touch views
     * directly.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    private var token: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        TrackingHelper.trackPageEnter(this, "/pages/reset-password/reset-password", "重置密码")

        // Missing extra leaves null, which submit treats as an invalid link.
        token = intent.getStringExtra("token")
        // Safe calls mean a layout without the nested back button simply gets no listener.
        binding.root.findViewById<View>(R.id.toolbar_back)?.findViewById<View>(R.id.toolbar_back_btn)?.setOnClickListener { finish() }

        binding.btnSubmit.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/reset-password/reset-password", "点击按钮", "提交新密码")
            val password = binding.etPassword.text.toString()
            // A missing token and a short password get the same toast; e.g. "abc12" (5 characters)
            // is rejected without any request.
            if (token.isNullOrBlank() || password.length < 6) {
                Toast.makeText(this, getString(R.string.reset_link_invalid), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            scope.launch {
                try {
                    // The blocking call runs on IO, then the result comes back on Main.
                    val res = withContext(Dispatchers.IO) {
                        ApiClient.api.resetPassword(JsonObject().apply {
                            addProperty("token", token)
                            addProperty("newPassword", password)
                        })
                    }
                    // Both an HTTP 2xx and a body flag of true are needed; a 200 with a null body
                    // or success=false takes the error branch.
                    if (res.isSuccessful && res.body()?.success == true) {
                        Toast.makeText(this@ResetPasswordActivity, getString(R.string.password_reset_please_login), Toast.LENGTH_LONG).show()
                        startActivity(Intent(this@ResetPasswordActivity, LoginActivity::class.java))
                        finish()
                    } else {
                        // The message is derived from the response, with the generic failure
                        // string as fallback.
                        val message = FriendlyError.friendlyMessage(res, getString(R.string.password_reset_failed))
                        Toast.makeText(this@ResetPasswordActivity, message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling in onDestroy ends the coroutine instead of
                    // showing a network-error toast.
                    throw e
                } catch (_: Exception) {
                    Toast.makeText(this@ResetPasswordActivity, FriendlyError.networkError(this@ResetPasswordActivity), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onPause() {
        TrackingHelper.trackPageLeave(this, "/pages/reset-password/reset-password", "重置密码")
        super.onPause()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
