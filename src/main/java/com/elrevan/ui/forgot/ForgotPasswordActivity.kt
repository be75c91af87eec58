/*
 * Forgot-password screen: the user either copies a customer-service WeChat id to the clipboard or
 * submits an email, which is posted as a JSON body off the main thread. Success shows a toast and
 * closes the screen, and failures show a message built by FriendlyError. Page entry is tracked in
 * onCreate and page exit in onPause, and each button records a tracking action before doing its
 * work. The activity owns its coroutine scope and cancels it in onDestroy.
 */
package com.elrevan.ui.forgot

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.databinding.ActivityForgotPasswordBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForgotPasswordActivity : AppCompatActivity() {

    private lateinit var binding: ActivityForgotPasswordBinding
    /**
     * The dedicated Job lets onDestroy cancel every request launched here, and Main as the base
     * context means code after withContext touches views on the UI thread.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        TrackingHelper.trackPageEnter(this, "/pages/forgot-password/forgot-password", "忘记密码")

        // The back button sits inside the included toolbar view; the safe calls mean a layout
        // without it simply gets no listener.
        binding.root.findViewById<android.view.View>(R.id.toolbar_back)
            ?.findViewById<android.view.View>(R.id.toolbar_back_btn)?.setOnClickListener { finish() }

        // Customer-service WeChat id shown for password reset
        binding.tvWechatId.text = "support_wechat01"

        binding.btnCopyWechat.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/forgot-password/forgot-password", "点击按钮", "复制客服微信号")
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The copied text is the same literal as the one displayed above, so both must change
            // together.
            clipboard.setPrimaryClip(ClipData.newPlainText("wechat", "support_wechat01"))
            Toast.makeText(this, getString(R.string.wechat_id_copied_for_reset), Toast.LENGTH_LONG).show()
        }

        binding.btnSubmit.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/forgot-password/forgot-password", "点击按钮", "提交重置链接")
            val email = binding.etEmail.text.toString().trim()
            // Only emptiness is checked after trimming, so whitespace-only input is rejected, but
            // the email format is never validated here.
            if (email.isEmpty()) { Toast.makeText(this, getString(R.string.input_email), Toast.LENGTH_SHORT).show(); return@setOnClickListener }

            scope.launch {
                try {
                    val resp = withContext(Dispatchers.IO) {
                        val body = JsonObject().apply { addProperty("email", email) }
                        ApiClient.api.forgotPassword(body)
                    }
                    // Both an HTTP success code and a true success flag are required; a 200
                    // response whose body has success=false goes to the else branch.
                    if (resp.isSuccessful && resp.body()?.success == true) {
                        Toast.makeText(this@ForgotPasswordActivity, getString(R.string.reset_link_sent_to_email), Toast.LENGTH_LONG).show()
                        finish()
                    } else {
                        Toast.makeText(this@ForgotPasswordActivity, FriendlyError.friendlyMessage(resp, getString(R.string.request_failed)), Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so a request cut off by onDestroy ends quietly
                    // instead of showing a network-error toast.
                    if (e is CancellationException) throw e
                    Toast.makeText(this@ForgotPasswordActivity, FriendlyError.networkError(this@ForgotPasswordActivity), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onPause() {
        // onPause also runs when another screen covers this one, so a page leave can be recorded
        // without the activity being destroyed.
        TrackingHelper.trackPageLeave(this, "/pages/forgot-password/forgot-password", "忘记密码")
        super.onPause()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
