package com.elrevan.ui.billing

import androidx.appcompat.app.AppCompatActivity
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
    // Deduction runs off the main thread; the result must then be handled back on Main.
    val ok = withContext(Dispatchers.IO) { deductUnlockOk(userId, chartId, isPersonality) }
    withContext(Dispatchers.Main) {
        showDeductUnlockResult(activity, ok, onDone)
    }
}
