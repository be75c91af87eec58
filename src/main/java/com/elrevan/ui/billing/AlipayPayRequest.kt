package com.elrevan.ui.billing

import androidx.appcompat.app.AppCompatActivity
import com.elrevan.billing.AlipayPayHelper

/**
 * Initiates an Alipay payment using the provided order string.
 */
internal suspend fun alipayPayRequest(
    activity: AppCompatActivity,
    orderStr: String
): Map<String, String> = AlipayPayHelper.payV2(activity, orderStr)
