/*
 * Opens the purchase-times dialog when the user lacks divination times. It first loads the unit
 * price on the IO dispatcher, then shows the dialog on Main, passing the fragment's scope and an
 * optional reason line.
 */
package com.elrevan.ui.main

import androidx.appcompat.app.AppCompatActivity
import com.elrevan.ui.billing.PurchaseTimesDialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun DivinationFragment.showInsufficientDivinationTimesDialog(uid: Int, topReason: String? = null) {
    if (!isAdded) return
    scope.launch {
        val unitPrice = withContext(Dispatchers.IO) { fetchUnitPrice() }
        withContext(Dispatchers.Main) {
            // Checked again after the suspend, since the fragment may have detached while the
            // price loaded.
            if (!isAdded) return@withContext
            val act = activity as? AppCompatActivity ?: return@withContext
            PurchaseTimesDialogHelper.show(
                act,
                uid,
                scope,
                unitPrice,
                "/pages/divination/divination",
                onAfterPay = { },
                topReason = topReason
            )
        }
    }
}
