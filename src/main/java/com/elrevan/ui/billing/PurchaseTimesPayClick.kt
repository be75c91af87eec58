package com.elrevan.ui.billing

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards its captured state and the clicked view to PurchaseTimesDialogHelper.handlePayClick.
 * selectedIndex and submitting are arrays shared by reference, so element writes reach every
 * listener holding them.
 */
class PurchaseTimesPayClick(
    private val selectedIndex: IntArray,
    private val packages: List<PurchaseTimesDialogHelper.PackageItem>,
    private val qtyInput: EditText,
    private val activity: AppCompatActivity,
    private val trackingPagePath: String,
    private val scope: CoroutineScope,
    private val onAfterPay: () -> Unit,
    private val userId: Int,
    private val useAlipay: Boolean,
    private val submitting: BooleanArray,
    private val ctx: AppCompatActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        PurchaseTimesDialogHelper.handlePayClick(
            selectedIndex,
            packages,
            qtyInput,
            activity,
            trackingPagePath,
            scope,
            onAfterPay,
            userId,
            useAlipay,
            submitting,
            ctx,
            view,
        )
    }
}
