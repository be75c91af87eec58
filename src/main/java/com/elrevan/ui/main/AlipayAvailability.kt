package com.elrevan.ui.main

import com.elrevan.billing.ChinaPayMethods

/**
 * Checks whether the available payment methods include Alipay.
 * Scope: single availability check only - no view manipulation.
 */
internal suspend fun isAlipayIncluded(): Boolean = ChinaPayMethods.paymentMethodsIncludeAlipay()
