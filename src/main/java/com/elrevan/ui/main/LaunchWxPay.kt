package com.elrevan.ui.main

import androidx.appcompat.app.AlertDialog

import com.google.gson.JsonObject

import kotlin.jvm.internal.Ref

/**
 * Routes cancellation to wxPayCancelled and the outcome to wxPayResult with the dialog and user.
 */
internal fun launchWxPay(
    fragment: MyFragment,
    payment: JsonObject,
    orderDialog: Ref.ObjectRef<AlertDialog?>,
    userId: Int,
) {
    val context = fragment.requireContext()
    fragment.launchWxPay(
        context,
        payment,
        { wxPayCancelled(fragment) },
        { wxPayResult(fragment, orderDialog, userId, it) },
    )
}
