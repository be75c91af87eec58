package com.elrevan.util

/** 支付宝 App 支付结果（见 AlipayPayHelper.pay）。 */
sealed class PayResult {
    /** resultStatus 9000；tradeNo 取自 result 中的 trade_no，没有时为 null */
    data class Success(val tradeNo: String?) : PayResult()

    /** 其他 resultStatus，例如 6001 用户取消、4000 支付失败 */
    data class Failed(val resultStatus: String?) : PayResult()

    /** 未安装支付宝 */
    object NotInstalled : PayResult()
}
