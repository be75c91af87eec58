/*
 * Forwards a WeChat Pay error code to onResult, first clearing the app-wide callback so that a
 * callback set inside onResult survives.
 */
package com.elrevan.ui.main

import com.elrevan.ElrevanApplication

/**
 * 微信支付结果处理：在 ElrevanApplication 的 wxPayRespCallback 中调用，先清除回调再处理结果。
 */
internal class WxPayResultHandler(private val onResult: (errCode: Int) -> Unit) : (Int) -> Unit {
    override fun invoke(errCode: Int) {
        ElrevanApplication.setWxPayRespCallback(null)
        onResult(errCode)
    }
}
