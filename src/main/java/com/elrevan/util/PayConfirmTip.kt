package com.elrevan.util

import android.content.Context
import com.elrevan.R

/** 付款后提示：支付结果以服务端确认为准。 */
fun payConfirmTip(context: Context): String = context.getString(R.string.pay_confirm_tip)
