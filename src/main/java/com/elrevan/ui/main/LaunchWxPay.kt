package com.elrevan.ui.main

import androidx.appcompat.app.AlertDialog

import com.google.gson.JsonObject

import kotlin.jvm.internal.Ref

/**
 * Shows the open-WeChat notice once the request is sent, and routes the outcome to payResultCallback
 * with the dialog and user.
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
        { fragment.wechatPayCompleteToast() },
        fragment.payResultCallback(orderDialog, userId),
    )
}
