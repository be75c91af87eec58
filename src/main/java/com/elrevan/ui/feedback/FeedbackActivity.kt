/*
 * Sends a feedback message and an optional contact, tagged with the stored user id, and allows
 * this only for logged-in users. onCreate records the page visit and wires the back button. It
 * then closes the screen if no user id is stored. Otherwise the submit button checks the input,
 * sends the request on the IO dispatcher inside the activity's own scope, and reports the outcome
 * with a toast. onPause records leaving the page, and onDestroy cancels the scope.
 */
package com.elrevan.ui.feedback

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.TrackingHelper
import com.elrevan.databinding.ActivityFeedbackBinding

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

class FeedbackActivity : AppCompatActivity() {
    private lateinit var binding: ActivityFeedbackBinding
    /**
     * Main dispatcher lets the code after withContext show toasts and call finish directly.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        TrackingHelper.trackPageEnter(this, "/pages/feedback/feedback", "意见反馈")

        binding.root.findViewById<View>(R.id.toolbar_back)?.findViewById<View>(R.id.toolbar_back_btn)?.setOnClickListener { finish() }

        val prefs = getSharedPreferences("elrevan", Context.MODE_PRIVATE)
        val userId = prefs.getInt("userId", 0)
        // A stored id of 0, which is also the default when none is saved, means not logged in. The
        // return skips the rest of setup, so the submit listener is never attached.
        if (userId == 0) {
            Toast.makeText(this, getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            finish(); return
        }

        binding.btnSubmit.setOnClickListener {
            TrackingHelper.trackAction(this, "/pages/feedback/feedback", "点击按钮", "提交反馈")
            val content = binding.etContent.text.toString().trim()
            val contact = binding.etContact.text.toString().trim()
            // Only content is required; an empty contact is still sent as an empty string.
            if (content.isEmpty()) { Toast.makeText(this, getString(R.string.input_feedback_content), Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            scope.launch {
                try {
                    val body = JsonObject().apply {
                        addProperty("userId", userId)
                        addProperty("content", content)
                        addProperty("contact", contact)
                    }
                    val resp = withContext(Dispatchers.IO) { ApiClient.api.submitFeedback(body) }
                    // Success needs a successful HTTP status and a body whose success flag is
                    // true; a null body counts as failure.
                    if (resp.isSuccessful && resp.body()?.success == true) {
                        Toast.makeText(this@FeedbackActivity, getString(R.string.submit_success), Toast.LENGTH_SHORT).show()
                        finish()
                    } else Toast.makeText(this@FeedbackActivity, FriendlyError.friendlyMessage(resp, getString(R.string.submit_failed)), Toast.LENGTH_LONG).show()
                } catch (e: HttpException) {
                    // When the exception carries no response, the content-inappropriate text is
                    // shown unchanged.
                    val msg = e.response()?.let { FriendlyError.friendlyMessage(it, getString(R.string.content_inappropriate)) } ?: getString(R.string.content_inappropriate)
                    Toast.makeText(this@FeedbackActivity, msg, Toast.LENGTH_LONG).show()
                } catch (e: CancellationException) {
                    // Rethrown so cancellation from onDestroy ends the coroutine instead of
                    // reaching the generic branch and showing a network-error toast.
                    throw e
                } catch (e: Exception) {
                    Toast.makeText(this@FeedbackActivity, FriendlyError.networkError(this@FeedbackActivity), Toast.LENGTH_LONG).show()
                }
            }
        }
    }
    override fun onPause() { TrackingHelper.trackPageLeave(this, "/pages/feedback/feedback", "意见反馈"); super.onPause() }

    override fun onDestroy() { scope.cancel(); super.onDestroy() }
}
