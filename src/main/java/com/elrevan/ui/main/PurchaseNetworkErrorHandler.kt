/*
 * Puts the pay button back to its enabled pay-now state and shows a network-error toast after a
 * failed purchase request.
 */
package com.elrevan.ui.main

import android.content.Context
import android.widget.Button
import android.widget.Toast
import com.elrevan.R
import com.elrevan.api.FriendlyError

/**
 * 購買請求失敗時，把按鈕復原並 toast 友善網路錯誤訊息。
 */
internal class PurchaseNetworkErrorHandler(
    private val btnSubmit: Button,
    private val fragment: MyFragment,
    private val ctx: Context
) {
    suspend fun run() {
        // This touches views, so it must run on the main thread.
        btnSubmit.isEnabled = true
        btnSubmit.text = fragment.getString(R.string.pay_now)
        Toast.makeText(ctx, FriendlyError.networkError(fragment.requireContext()), Toast.LENGTH_SHORT).show()
    }
}
