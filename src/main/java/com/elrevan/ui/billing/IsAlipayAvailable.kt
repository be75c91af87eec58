package com.elrevan.ui.billing

import com.elrevan.billing.ChinaPayMethods

/** 支付方式中是否包含支付宝 */
suspend fun isAlipayAvailable(): Boolean = ChinaPayMethods.paymentMethodsIncludeAlipay()
