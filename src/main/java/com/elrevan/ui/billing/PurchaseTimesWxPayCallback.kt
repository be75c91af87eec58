/*
 * Clears the handler with ElrevanApplication.setWxPayRespCallback(null), then passes the result
 * code to onResult.
 */
package com.elrevan.ui.billing

import com.elrevan.ElrevanApplication

internal class PurchaseTimesWxPayCallback(private val onResult: (Int) -> Unit) : (Int) -> Unit {
    override fun invoke(it: Int) {
        ElrevanApplication.setWxPayRespCallback(null)
        onResult(it)
    }
}
