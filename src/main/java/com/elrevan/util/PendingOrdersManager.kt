/*
 * Keeps one entry per order number in a private preferences file. Adding an existing order number
 * overwrites its earlier type and flag, and apply() writes in the background.
 */
package com.elrevan.util

import android.content.Context

/** 待确认订单：按订单号记录在 "elrevan_pending_orders" 偏好文件中（退出登录时不清除）。 */
object PendingOrdersManager {

    private const val PREFS_NAME = "elrevan_pending_orders"

    /** 记录一笔待确认订单，值为「类型|是否等待二次确认」，例如 "member|true"。 */
    fun add(context: Context, orderNo: String, type: String, waitingSecondConfirm: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(orderNo, "$type|$waitingSecondConfirm")
            .apply()
    }
}
