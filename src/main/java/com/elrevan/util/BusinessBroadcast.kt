/*
 * Sends member purchase events as broadcasts whose intent is limited to this app's package, so
 * only receivers in the same app get them. Each call builds a new intent with a fixed action.
 */
package com.elrevan.util

import android.content.Context
import android.content.Intent

/** 业务事件广播，只发给本应用（setPackage）。 */
object BusinessBroadcast {

    private const val ACTION_MEMBER_PURCHASED = "com.elrevan.action.MEMBER_PURCHASED"
    private const val ACTION_MEMBER_PURCHASE_WAITING_CONFIRM = "com.elrevan.action.MEMBER_PURCHASE_WAITING_CONFIRM"

    /** 会员购买成功 */
    fun notifyMemberPurchased(context: Context) = send(context, ACTION_MEMBER_PURCHASED)

    /** 会员已付款，等待服务端确认 */
    fun notifyMemberPurchaseWaitingConfirm(context: Context) = send(context, ACTION_MEMBER_PURCHASE_WAITING_CONFIRM)

    private fun send(context: Context, action: String) {
        context.sendBroadcast(Intent(action).setPackage(context.packageName))
    }
}
