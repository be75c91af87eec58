/*
 * Builds and shows a dialog that lists payment orders, with one inflated row per record showing
 * its number, status, amount, quantity, type and time. Only unpaid rows get repay and delete
 * buttons. Their handlers run on the fragment's scope and hand the dialog to payOrder or
 * handleDeleteResult wrapped in a Ref.ObjectRef. The dialog is created only after every row has
 * been added, and then shown.
 */
package com.elrevan.ui.main

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.elrevan.R
import com.elrevan.api.FriendlyError
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun MyFragment.showOrdersDialogContent(orders: List<MyFragment.OrderRecord>, userId: Int) {
    val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_orders, null)
    val container = dialogView.findViewById<LinearLayout>(R.id.orders_container)
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    // 对话框在所有条目构建完后才创建，条目按钮的回调中会引用它，所以先声明可空变量
    var dialog: AlertDialog? = null

    // An empty list still shows the dialog, just with no rows.
    for (record in orders) {
        val itemView = LayoutInflater.from(requireContext())
            .inflate(R.layout.item_order_record, container, false)
        
        // 格式化订单号：取后12位，订单号过长时在前面加省略号
        val displayOrderNo = if (record.orderNo.length >= 12) {
            val startIndex = record.orderNo.length - 12
            val lastChars = record.orderNo.takeLast(12)
            // startIndex is 0 only at exactly 12 characters, so such a number shows whole; a
            // 20-character number shows "…" plus its last 12.
            if (startIndex > 0) "…$lastChars" else lastChars
        } else {
            record.orderNo
        }
        itemView.findViewById<TextView>(R.id.order_item_no).text = getString(R.string.order_no, displayOrderNo)
        itemView.findViewById<TextView>(R.id.order_item_status).text = FriendlyError.localizedPaymentOrderStatus(requireContext(), record.status)
        // Two decimals in the default locale, e.g. 9.5 becomes "9.50", with the locale's decimal
        // separator.
        itemView.findViewById<TextView>(R.id.order_item_amount).text = getString(R.string.order_amount, String.format(Locale.getDefault(), "%.2f", record.amount))
        itemView.findViewById<TextView>(R.id.order_item_quantity).text = getString(R.string.order_quantity_times, record.quantity)

        // 显示订单类型
        val orderTypeText = localizedOrderTypeLabel(record.orderType)
        itemView.findViewById<TextView>(R.id.order_item_type).text = orderTypeText
        
        // 已支付且有 payTime 时显示支付时间，否则显示创建时间
        val displayTime = record.payTime?.takeIf { FriendlyError.isPaymentOrderPaid(record.status) }
            ?: record.createTime
        // If both payTime and createTime are null, the time text is empty.
        val formattedTime = displayTime?.let { timeStr ->
            try {
                // Times are read as UTC in the millisecond ISO pattern and shown in the device's
                // zone as "yyyy-MM-dd HH:mm"; text that fails to parse is shown as received.
                val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                isoFormat.timeZone = TimeZone.getTimeZone("UTC")
                val date = isoFormat.parse(timeStr)
                date?.let { dateFormat.format(it) } ?: timeStr
            } catch (_: Exception) {
                timeStr
            }
        } ?: ""
        itemView.findViewById<TextView>(R.id.order_item_time).text = formattedTime

        // 仅未支付订单显示重新支付按钮和删除按钮
        val repayButton = itemView.findViewById<Button>(R.id.order_item_repay)
        val deleteButton = itemView.findViewById<Button>(R.id.order_item_delete)
        if (FriendlyError.isPaymentOrderUnpaid(record.status)) {
            repayButton.visibility = View.VISIBLE
            repayButton.setOnClickListener {
                // The lambda reads the captured dialog variable at click time, after it is
                // assigned below; each click wraps its current value in a new ObjectRef.
                scope.launch { payOrder(this@showOrdersDialogContent, userId, record, Ref.ObjectRef<AlertDialog?>().apply { element = dialog }) }
            }
            
            // 显示删除按钮
            deleteButton.visibility = View.VISIBLE
            deleteButton.setOnClickListener {
                // A confirmation step comes first; cancel closes it without a request.
                AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.confirm_delete_unpaid_order))
                    .setPositiveButton(getString(R.string.delete)) { _, _ ->
                        scope.launch {
                            try {
                                // The request runs on IO and the result is shown on Main; an
                                // exception from either step ends in the delete_failed toast.
                                val resp = withContext(Dispatchers.IO) {
                                    deletePaymentRequest(record, userId)
                                }
                                withContext(Dispatchers.Main) {
                                    handleDeleteResult(resp, this@showOrdersDialogContent, Ref.ObjectRef<AlertDialog?>().apply { element = dialog }, userId)
                                }
                            } catch (_: Exception) {
                                withContext(Dispatchers.Main) {
                                    Toast.makeText(requireContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show()
            }
        }
        
        container.addView(itemView)
    }

    // Assigned after the loop so the row handlers see the built dialog, not null.
    dialog = AlertDialog.Builder(requireContext())
        .setView(dialogView)
        .setNegativeButton(getString(R.string.close), null)
        .create()
    // 关闭按钮
    dialogView.findViewById<TextView>(R.id.orders_dialog_close).setOnClickListener {
        // This header view and the dialog's negative button both dismiss it.
        dialog?.dismiss()
    }
    dialog?.show()
}
