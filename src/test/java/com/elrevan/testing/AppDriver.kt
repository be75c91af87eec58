package com.elrevan.testing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.elrevan.R
import com.elrevan.ui.login.LoginActivity
import com.elrevan.ui.login.PrivacyConsentActivity
import com.elrevan.ui.main.MainActivity
import com.google.android.material.tabs.TabLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Drives the app the way a person does, from its launcher activity, under Robolectric: activities
 * that one screen starts are created from the intent it sent; network answers come from [Backend].
 */
object AppDriver {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Runs what is queued on the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main thread run (network answers arrive on it) until [done] holds. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 20_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /** Waits until some screen starts [cls], then creates that activity from the intent it sent. */
    fun <T : Activity> follow(cls: Class<T>, timeoutMs: Long = 20_000): T {
        var intent: Intent? = null
        waitUntil("start of ${cls.simpleName}", timeoutMs) {
            while (intent == null) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component?.className == cls.name) intent = next
            }
            intent != null
        }
        return launch(cls, intent)
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Selects the main window's bottom tab titled [title]. */
    fun MainActivity.selectTab(title: Int) {
        val tabs = view<TabLayout>(R.id.bottom_tabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == getString(title) }.select()
        idle()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun Activity.click(id: Int) {
        check(view<View>(id).performClick()) { "no click listener on ${resources.getResourceEntryName(id)}" }
        idle()
    }

    /** A finger's tap on the middle of where [id] shows: the window decides which view takes it. */
    fun Activity.tap(id: Int) {
        val v = view<View>(id)
        v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        idle()
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val e = MotionEvent.obtain(t, t, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0)
            window.decorView.dispatchTouchEvent(e)
            e.recycle()
        }
        idle()
    }

    fun Activity.type(id: Int, text: String) {
        view<EditText>(id).setText(text)
        idle()
    }

    /** The launcher activity, as the app starts. */
    fun startApp(): PrivacyConsentActivity {
        Backend.ensureStarted()
        AndroidKeyStoreStandIn.install()
        return launch(PrivacyConsentActivity::class.java)
    }

    /** First start: agree to the privacy policy, which leads to the login screen. */
    fun agreeAndGoToLogin(): LoginActivity {
        startApp().click(R.id.privacy_consent_agree)
        return follow(LoginActivity::class.java)
    }

    /** Password login on the login screen, which leads to the main window. */
    fun loginAs(user: Backend.User, login: LoginActivity = agreeAndGoToLogin()): MainActivity {
        login.type(R.id.et_account, user.username)
        login.type(R.id.et_password, user.password)
        login.view<CheckBox>(R.id.cb_agree_privacy).isChecked = true
        login.click(R.id.btn_login)
        return follow(MainActivity::class.java)
    }

    /** From the app's start to the main window, as a fresh user. */
    fun startLoggedIn(user: Backend.User = Backend.newUser()): MainActivity = loginAs(user)
}
