/*
 * Turns an order-deletion response into a toast and, on success, swaps the open orders dialog for
 * a freshly loaded one for the same user.
 */
package com.elrevan.ui.main

import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiResponse

import kotlin.jvm.internal.Ref

import retrofit2.Response

internal fun handleDeleteResult(
    del: Response<ApiResponse<JsonObject>>,
    fragment: MyFragment,
    orderDialog: Ref.ObjectRef<AlertDialog?>,
    userId: Int,
) {
    val body = del.body()
    // Success needs a 2xx status, a non-null body and its success flag; a 2xx reply with success
    // false shows the failure toast.
    if (del.isSuccessful && body != null && body.success) {
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.deleted), Toast.LENGTH_SHORT).show()
        orderDialog.element?.dismiss()
        fragment.showOrdersDialog(userId)
    } else {
        Toast.makeText(fragment.requireContext(), del.body()?.message ?: fragment.getString(R.string.delete_failed), Toast.LENGTH_SHORT).show()
    }
}
