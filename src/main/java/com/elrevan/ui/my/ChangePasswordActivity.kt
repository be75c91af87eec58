/*
 * Lets a signed-in user change their password, proving who they are with either the current
 * password or an SMS code sent to the phone number saved in shared preferences. onCreate closes
 * the screen early if no user id is saved. Otherwise it wires two buttons whose handlers launch
 * coroutines on a Main-bound scope and switch to the IO dispatcher for the network calls. The
 * send-code handler passes its cooldown to startSmsCountdown, which keeps the button disabled
 * until the timer ends. onDestroy cancels the timer and the scope so that late results cannot
 * update a finished screen.
 */
package com.elrevan.ui.my

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.api.SmsResendCooldown
import com.elrevan.api.TrackingHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangePasswordActivity : AppCompatActivity() {

    /**
     * Holds the one live countdown, so a new countdown can cancel the old one and onDestroy can
     * stop it.
     */
    private var smsCountDown: CountDownTimer? = null
    /**
     * The Main dispatcher lets coroutine bodies touch views directly, and the scope's own Job lets
     * onDestroy cancel every request launched here.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        findViewById<View>(R.id.toolbar_back)?.findViewById<View>(R.id.toolbar_back_btn)?.setOnClickListener { finish() }

        val prefs = getSharedPreferences("elrevan", MODE_PRIVATE)
        val userId = prefs.getInt("userId", 0)
        // Zero is the default when no id is stored, so it is treated as logged out and the screen
        // closes before any listener is set.
        if (userId == 0) {
            Toast.makeText(this, getString(R.string.please_login), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        TrackingHelper.trackPageEnter(this, "/pages/my/change-password", "修改密码")

        val sendSmsBtn = findViewById<Button>(R.id.cp_send_sms)
        sendSmsBtn.setOnClickListener {
            // Spaces and dashes are stripped, so a stored "12 34-56" is sent as "123456", and a
            // missing value becomes empty.
            val phone = prefs.getString("userPhone", "")?.trim()?.replace(" ", "")?.replace("-", "") ?: ""
            if (phone.isEmpty()) {
                Toast.makeText(this, getString(R.string.bind_phone_before_sms), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The button is disabled before the launch so repeated taps cannot fire several SMS
            // requests, and each failure path turns it back on.
            sendSmsBtn.isEnabled = false
            scope.launch {
                try {
                    val body = JsonObject().apply {
                        addProperty("phone", phone)
                        addProperty("scene", "set-password")
                    }
                    // The cooldown value is used directly as the countdown duration
                    val (cooldownMs, res) = withContext(Dispatchers.IO) {
                        // The cooldown lookup and the send request both run on the IO thread and
                        // come back together as a pair.
                        val ms = SmsResendCooldown.refreshIfNeeded(this@ChangePasswordActivity)
                        ms to ApiClient.api.sendSms(body)
                    }
                    if (res.isSuccessful && res.body()?.success == true) {
                        Toast.makeText(this@ChangePasswordActivity, getString(R.string.verify_code_sent), Toast.LENGTH_SHORT).show()
                        // The button stays disabled on success, and only the countdown's onFinish
                        // turns it back on.
                        startSmsCountdown(sendSmsBtn, cooldownMs)
                    } else {
                        sendSmsBtn.isEnabled = true
                        FriendlyError.showSmsSendUserFeedback(this@ChangePasswordActivity, res, getString(R.string.send_failed))
                    }
                } catch (e: Exception) {
                    sendSmsBtn.isEnabled = true
                    Toast.makeText(this@ChangePasswordActivity, FriendlyError.networkError(this@ChangePasswordActivity), Toast.LENGTH_SHORT).show()
                }
            }
        }

        findViewById<Button>(R.id.cp_submit).setOnClickListener {
            val oldPw = findViewById<EditText>(R.id.cp_old).text.toString()
            val smsCode = findViewById<EditText>(R.id.cp_sms).text.toString().trim()
            val newPw = findViewById<EditText>(R.id.cp_new).text.toString()
            val confirmPw = findViewById<EditText>(R.id.cp_confirm).text.toString()

            val hasOldPassword = oldPw.isNotEmpty()
            // An SMS code counts only at four or more characters, and either it or a non-empty
            // current password must be present.
            val hasSmsCode = smsCode.length >= 4
            if (!hasOldPassword && !hasSmsCode) {
                Toast.makeText(this, getString(R.string.please_fill_current_or_sms), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (newPw.isEmpty()) {
                Toast.makeText(this, getString(R.string.please_fill_new_password), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (newPw != confirmPw) {
                Toast.makeText(this, getString(R.string.password_mismatch), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The checks run in this order, so an empty or mismatched new password is reported
            // before the length rule.
            if (newPw.length < 6) {
                Toast.makeText(this, getString(R.string.password_min_6), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // This comparison happens only when a current password was typed, so changes made with
            // an SMS code alone skip it.
            if (hasOldPassword && newPw == oldPw) {
                Toast.makeText(this, getString(R.string.password_same_as_old), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            TrackingHelper.trackAction(this, "/pages/my/my", "点击按钮", "提交密码")

            val body = JsonObject().apply {
                addProperty("userId", userId)
                addProperty("oldPassword", oldPw)
                addProperty("newPassword", newPw)
                // The smsCode field is left out when the input is blank, so a change made with the
                // current password sends no code.
                if (smsCode.isNotEmpty()) addProperty("smsCode", smsCode)
            }

            // Disabling blocks double submits during the request, and both the response branch and
            // the exception branch turn the button back on.
            findViewById<Button>(R.id.cp_submit).isEnabled = false
            scope.launch {
                try {
                    val res = withContext(Dispatchers.IO) { ApiClient.api.changePassword(body) }
                    findViewById<Button>(R.id.cp_submit).isEnabled = true
                    if (res.isSuccessful && res.body()?.success == true) {
                        Toast.makeText(this@ChangePasswordActivity, getString(R.string.password_changed), Toast.LENGTH_SHORT).show()
                        // Only a successful HTTP status with success true in the body closes the
                        // screen, and anything else keeps the form open for another try.
                        finish()
                    } else {
                        val msg = FriendlyError.friendlyMessage(res, getString(R.string.change_failed))
                        Toast.makeText(this@ChangePasswordActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    findViewById<Button>(R.id.cp_submit).isEnabled = true
                    Toast.makeText(this@ChangePasswordActivity, FriendlyError.networkError(this@ChangePasswordActivity), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun startSmsCountdown(sendSmsBtn: Button, totalMs: Long = 61_000L) {
        smsCountDown?.cancel()
        // Clamped to between 2 s and 86,401 s, so 500 becomes 2,000 and the default 61,000 passes
        // unchanged.
        val durationMs = totalMs.coerceIn(2_000L, 86_401_000L)
        smsCountDown = object : CountDownTimer(durationMs, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so a tick with 59,400 ms left shows "59s".
                val sec = (millisUntilFinished / 1000).toInt()
                sendSmsBtn.text = "${sec}s"
                // The button is disabled again on every tick, so it stays locked even if something
                // enabled it in the meantime.
                sendSmsBtn.isEnabled = false
            }
            override fun onFinish() {
                sendSmsBtn.text = getString(R.string.get_verification_code)
                sendSmsBtn.isEnabled = true
            }
        }.start()
    }

    override fun onSupportNavigateUp(): Boolean { finish(); return true }
    override fun onDestroy() {
        smsCountDown?.cancel()
        smsCountDown = null
        // Cancelling the scope stops any pending request before it can show a toast or change a
        // button on the destroyed screen.
        scope.cancel()
        val pref = getSharedPreferences("elrevan", MODE_PRIVATE)
        // Leave tracking runs only while a user id is stored, which matches onCreate skipping
        // enter tracking for logged-out users.
        if (pref.getInt("userId", 0) > 0) {
            TrackingHelper.trackPageLeave(this, "/pages/my/change-password", "修改密码")
        }
        super.onDestroy()
    }
}
