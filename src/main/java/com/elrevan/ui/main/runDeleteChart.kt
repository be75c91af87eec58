/*
 * Deletes a chart on the IO dispatcher and then, back on the calling context, shows a toast. On
 * success it also reloads the list through the fragment's loadList.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.Toast
import com.elrevan.R
import com.elrevan.api.FriendlyError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 執行刪除命盤：成功刷新清單，失敗顯示錯誤訊息；發生例外時顯示網路錯誤文案。 */
internal suspend fun runDeleteChart(
    fragment: ChartFragment,
    view: View,
    userId: Int,
    row: ChartFragment.ChartRow
) {
    try {
        // Only the request is moved to IO, so the toasts and the reload below run on the caller's
        // dispatcher.
        val resp = withContext(Dispatchers.IO) {
            deleteChartRequest(row, userId)
        }
        // Success needs both a 2xx status and success == true in the body; a null body counts as a
        // failure.
        if (resp.isSuccessful && resp.body()?.success == true) {
            Toast.makeText(
                fragment.requireContext(),
                fragment.getString(R.string.delete_success),
                Toast.LENGTH_SHORT
            ).show()
            fragment.loadList(view, userId)
        } else {
            // FriendlyError gets both the response and the delete-failed string to build the shown
            // text.
            val errMsg = FriendlyError.friendlyMessage(resp, fragment.getString(R.string.delete_failed_profile))
            Toast.makeText(fragment.requireContext(), errMsg, Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        // Cancellation propagates; any other exception, including one from loadList, shows the network message.
        if (e is CancellationException) throw e
        // requireContext throws if the fragment is no longer attached, so this toast can itself
        // throw out of the catch block.
        Toast.makeText(
            fragment.requireContext(),
            FriendlyError.networkError(fragment.requireContext()),
            Toast.LENGTH_SHORT
        ).show()
    }
}
