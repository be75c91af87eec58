/*
 * Receives WeChat SDK callbacks. A fresh launch and a reused instance both pass their intent to
 * the SDK, which calls back onReq or onResp on this activity. Only pay responses are forwarded,
 * with their error code, and the activity finishes after any response.
 */
package com.elrevan.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.elrevan.ElrevanApplication

/**
 * 微信支付结果回调页：微信 SDK 把支付结果投递到这里，转交 [ElrevanApplication.onWxPayResp] 后关闭。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the newest intent rather than the one from the
        // first launch.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        // Nothing to deliver when the SDK is not initialised or the intent holds no WeChat response.
        if (ElrevanApplication.wxApi()?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            ElrevanApplication.onWxPayResp(resp.errCode)
        }
        finish()
    }
}
