/*
 * Sets FLAG_SECURE on an Activity's window to block system screenshots. On API 34 and above, when
 * DETECT_SCREEN_CAPTURE is granted, it also registers a screen-capture callback that shows a
 * toast. The registered callback is kept in a CaptureHolder stored as a tag on the window's decor
 * view. Later registrations and disableSecureWindow read that tag to unregister the previous
 * callback. enableSecureWindowWithScreenshotToast applies the flag and then registers the
 * callback; disableSecureWindow undoes both.
 */
package com.elrevan.ui.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.elrevan.R

/**
 * [applySecureWindowFlagOnly] 設定 FLAG_SECURE，防止系統截圖。
 * API 34+ 另可註冊 [Activity.ScreenCaptureCallback]，當實際發生擷取時用 [Toast] 提示（需 DETECT_SCREEN_CAPTURE）。
 */
object SecureWindowHelper {

    private const val TAG = "SecureWindowHelper"

    fun Activity.applySecureWindowFlagOnly() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE,
        )
    }

    /**
     * API 34+ 且擁有 DETECT_SCREEN_CAPTURE 才註冊。
     */
    fun Activity.registerSecureWindowScreenshotToastIfApi34() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        // If the permission is missing, the flag set elsewhere still blocks captures; only the
        // toast is skipped.
        if (!hasDetectScreenCapturePermission()) return
        registerScreenCaptureCallbackApi34()
    }

    /**
     * API 33 及以下一律視為可註冊；API 34+ 須已授予 DETECT_SCREEN_CAPTURE。
     */
    fun Activity.hasDetectScreenCapturePermission(): Boolean {
        // Below API 34 this always returns true. The only caller in this file already returns
        // earlier on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return true
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.DETECT_SCREEN_CAPTURE,
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun Activity.enableSecureWindowWithScreenshotToast() {
        applySecureWindowFlagOnly()
        registerSecureWindowScreenshotToastIfApi34()
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun Activity.registerScreenCaptureCallbackApi34() {
        val decor = window.decorView
        (decor.getTag(R.id.secure_window_capture_cb_holder) as? CaptureHolder)?.let { old ->
            safeUnregisterScreenCaptureCallback(old)
            decor.setTag(R.id.secure_window_capture_cb_holder, null)
        }
        val cb = object : Activity.ScreenCaptureCallback {
            override fun onScreenCaptured() {
                Toast.makeText(
                    this@registerScreenCaptureCallbackApi34,
                    getString(R.string.privacy_no_screenshot_toast),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
        try {
            // The main executor runs the callback on the UI thread, where showing a Toast is
            // allowed.
            registerScreenCaptureCallback(ContextCompat.getMainExecutor(this), cb)
            // The holder is stored only after registration succeeds, so a denied registration
            // leaves no tag for later unregistering.
            decor.setTag(R.id.secure_window_capture_cb_holder, CaptureHolder(cb))
        } catch (e: SecurityException) {
            Log.w(TAG, "registerScreenCaptureCallback denied (DETECT_SCREEN_CAPTURE?)", e)
        }
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun Activity.safeUnregisterScreenCaptureCallback(holder: CaptureHolder) {
        try {
            unregisterScreenCaptureCallback(holder.callback)
        } catch (e: SecurityException) {
            Log.w(TAG, "unregisterScreenCaptureCallback denied", e)
        }
    }

    fun Activity.disableSecureWindow() {
        // The tag is only ever set on API 34+, so lookup and unregistering are skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val decor = window.decorView
            (decor.getTag(R.id.secure_window_capture_cb_holder) as? CaptureHolder)?.let { old ->
                safeUnregisterScreenCaptureCallback(old)
                decor.setTag(R.id.secure_window_capture_cb_holder, null)
            }
        }
        // The flag is cleared on every API level, whether or not a callback was registered.
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Being private, this type makes the tag cast match only values stored by this helper.
     */
    private class CaptureHolder(val callback: Activity.ScreenCaptureCallback)
}
