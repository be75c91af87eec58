package com.elrevan.ui.main

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 於 IO 執行緒對 [aliOrder] 拉起支付寶收銀台，並把結果交給 MyFragment
 * （[handleAlipayResult]）在 Main 執行緒上處理。
 */
internal class AliPayLauncher(
    private val fragment: MyFragment,
    private val aliOrder: String,
    private val ctx: Context,
    private val userId: Int
) {
    /** 於 IO 呼叫支付寶，再切回 Main 處理結果 */
    suspend fun run() {
        // The Alipay call runs on IO, and the result handler works with the UI, hence the switch
        // back to Main.
        val payResult = withContext(Dispatchers.IO) { AliPayRequest(fragment, aliOrder).invoke() }
        withContext(Dispatchers.Main) {
            fragment.handleAlipayResult(payResult, ctx, userId)
        }
    }
}
