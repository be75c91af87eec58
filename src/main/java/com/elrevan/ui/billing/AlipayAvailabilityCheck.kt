package com.elrevan.ui.billing

import com.elrevan.billing.ChinaPayMethods

/**
 * Checks whether the available payment methods include Alipay.
 */
internal suspend fun checkAlipayAvailable(): Boolean =
    ChinaPayMethods.paymentMethodsIncludeAlipay()
