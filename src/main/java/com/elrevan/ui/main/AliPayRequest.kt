/*
 * Wraps the Alipay SDK call for one order string so a coroutine can invoke it like a function.
 */
package com.elrevan.ui.main

import com.elrevan.billing.AlipayPayHelper

/**
 * 把訂單字串交給支付寶 SDK，等待回傳支付結果。呼叫端需在 IO dispatcher。
 */
internal class AliPayRequest(
    private val fragment: MyFragment,
    private val aliOrder: String
) {
    suspend operator fun invoke(): Map<String, String> =
        AlipayPayHelper.payV2(fragment.requireActivity(), aliOrder)
}
