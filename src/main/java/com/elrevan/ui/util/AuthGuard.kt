/*
 * Treats the user as logged in when the "userId" int in the private "elrevan" preferences is above
 * zero. Otherwise it sends them to LoginActivity, and redirectToLoginIfNeeded also finishes the
 * caller.
 */
package com.elrevan.ui.util

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.ui.login.LoginActivity

/**
 * 未登录时直接跳转登录页。
 * 登录状态取自本地 SharedPreferences 中保存的 userId。
 */
object AuthGuard {
    /**
     * Yields 0 when no id was ever stored, which reads as logged out.
     */
    fun loggedInUserId(context: Context): Int =
            context.getSharedPreferences("elrevan", Context.MODE_PRIVATE).getInt("userId", 0)

    /** 未登录则跳登录页并结束当前 Activity，返回 true */
    fun redirectToLoginIfNeeded(activity: AppCompatActivity): Boolean {
        if (loggedInUserId(activity) > 0) return false
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        activity.finish()
        return true
    }

    /** 跳登录页（非 AppCompatActivity 的 Context 需加 NEW_TASK；不会 finish 调用方） */
    fun redirectToLogin(context: Context) {
        val intent = Intent(context, LoginActivity::class.java)
        // The check is on AppCompatActivity, so a plain Activity context also gets NEW_TASK.
        if (context !is AppCompatActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
