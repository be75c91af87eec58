/*
 * Runs a check-in on the IO dispatcher, reports the outcome with a toast and re-enables the button
 * on every path. If the request throws, it returns early with the generic network message. A
 * successful body reloads the balance through loadBalance, and any other response shows
 * FriendlyError's message with the check-in-failed fallback.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.Button
import android.widget.Toast
import com.elrevan.R
import com.elrevan.api.FriendlyError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MyFragment.checkinAction(checkinBtn: Button, view: View, userId: Int) {
    // 网络请求在失败时应显示友好提示而不是原始异常
    val response = try {
        withContext(Dispatchers.IO) {
            // CheckinFetch(userId) is invoked as a function object, and its result is the Response
            // handled below.
            CheckinFetch(userId)()
        }
    } catch (e: Exception) {
        // 失败时恢复按钮并显示友好网络错误，避免出现卡死/原始异常文本
        checkinBtn.isEnabled = true
        Toast.makeText(
            requireContext(),
            FriendlyError.networkError(requireContext()),
            Toast.LENGTH_SHORT
        ).show()
        return
    }

    try {
        checkinBtn.isEnabled = true
        if (response.isSuccessful && response.body()?.success == true) {
            Toast.makeText(requireContext(), getString(R.string.checkin_success), Toast.LENGTH_SHORT).show()
            loadBalance(view, userId)
        } else {
            Toast.makeText(
                requireContext(),
                FriendlyError.friendlyMessage(response, getString(R.string.checkin_failed)),
                Toast.LENGTH_SHORT
            ).show()
        }
    } catch (e: Exception) {
        // 解析/后续处理异常时同样恢复按钮并显示网络错误
        checkinBtn.isEnabled = true
        Toast.makeText(
            requireContext(),
            FriendlyError.networkError(requireContext()),
            Toast.LENGTH_SHORT
        ).show()
    }
}
