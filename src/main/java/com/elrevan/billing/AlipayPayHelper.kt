/*
 * Passes a server-built order string to the Alipay SDK and returns its result map unchanged.
 */
package com.elrevan.billing

import android.app.Activity
import com.alipay.sdk.app.PayTask

/**
 * 支付宝内部支付（阻塞调用，须在后台线程执行）。
 */
object AlipayPayHelper {

    fun payV2(activity: Activity, orderStr: String): Map<String, String> {
        val pay = PayTask(activity)
        return pay.payV2(orderStr, true)
    }
}
