/*
 * Runs a deduct-by-times report unlock in two steps. First, a network call on Dispatchers.IO
 * reduces the outcome to a Boolean. Then a step on Main shows a toast and calls onDone only on
 * success. This split keeps the request off the UI thread while toasts and the callback run on the
 * main thread.
 */
package com.elrevan.ui.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R
import com.elrevan.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 Dispatchers.IO 上执行扣次解锁，再回到 Main 处理结果。
 */
suspend fun showDeductUnlockConfirmCoroutine(
    userId: Int,
    chartId: Int,
    isPersonality: Boolean,
    activity: AppCompatActivity,
    onDone: () -> Unit
) {
    // Request exceptions are turned into false inside deductUnlockOk, so the result step still
    // runs and shows the failure toast.
    val ok = withContext(Dispatchers.IO) { deductUnlockOk(userId, chartId, isPersonality) }
    withContext(Dispatchers.Main) {
        showDeductUnlockResult(activity, ok, onDone)
    }
}

/** deduct=true 扣 1 次解锁报告；网络异常与服务端拒绝同样视为失败 */
internal suspend fun deductUnlockOk(userId: Int, chartId: Int, isPersonality: Boolean): Boolean = try {
    val res = ApiClient.api.reportUnlockByTimes(ReportUnlockHelper.unlockBody(userId, chartId, isPersonality, true))
    // An HTTP success whose body is missing, or whose success is not true, also counts as failure.
    res.isSuccessful && res.body()?.success == true
} catch (e: Exception) {
    false
}

/** 扣次解锁结果：成功提示并回调 onDone，失败提示；Activity 已销毁时都跳过 */
internal fun showDeductUnlockResult(activity: AppCompatActivity, ok: Boolean, onDone: () -> Unit) {
    if (activity.isFinishing || activity.isDestroyed) return
    if (ok) {
        Toast.makeText(activity, activity.getString(R.string.analysis_report_unlock_success), Toast.LENGTH_SHORT).show()
        onDone()
    } else {
        Toast.makeText(activity, activity.getString(R.string.analysis_report_unlock_deduct_failed), Toast.LENGTH_SHORT).show()
    }
}
