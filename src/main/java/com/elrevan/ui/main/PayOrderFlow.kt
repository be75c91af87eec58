/*
 * Requests payment parameters for an order and starts whichever payment channel the returned data
 * supports. The request body carries userId, orderNo and a fixed client value. A failed or
 * unsuccessful reply toasts the server message. Each channel check returns on a match, so at most
 * one payment starts per call.
 */
package com.elrevan.ui.main

import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.FriendlyError

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun payOrder(
    fragment: MyFragment,
    userId: Int,
    ord: MyFragment.OrderRecord,
    orderDialog: Ref.ObjectRef<AlertDialog?>,
) {
    try {
        val body = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("orderNo", ord.orderNo)
            addProperty("client", "app")
        }
        val resp = createPaymentRequest(body)
        if (resp.isSuccessful && resp.body()?.success == true) {
            val d = resp.body()?.data
            // Try Google Pay first, then Alipay, then WeChat app payment
            val gp = fragment.getGooglePaymentData(d)
            if (gp != null) {
                val (gToken, gAmt) = gp
                withContext(Dispatchers.Main) {
                    fragment.launchOrderPurchase(gAmt, gToken, userId, orderDialog)
                }
                return
            }
            val alipayOrder = fragment.getAlipayOrderStr(d)
            if (alipayOrder != null) {
                // Alipay runs as a separate coroutine on the fragment scope, so payOrder returns
                // without waiting for it to finish.
                fragment.scope.launch { fragment.payAlipayOrder(alipayOrder, orderDialog, userId) }
                return
            }
            val wxApp = fragment.getWxAppPayment(d)
            if (wxApp != null) {
                withContext(Dispatchers.Main) { launchWxPay(fragment, wxApp, orderDialog, userId) }
                return
            }
            // This is reached only when the call succeeded but no channel produced parameters,
            // including when data is null.
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.pay_params_error), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(fragment.requireContext(), resp.body()?.message ?: fragment.getString(R.string.pay_params_failed), Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        // Any exception from the request or from starting a channel lands here and shows the
        // generic network-error text.
        Toast.makeText(fragment.requireContext(), FriendlyError.networkError(fragment.requireContext()), Toast.LENGTH_SHORT).show()
    }
}
