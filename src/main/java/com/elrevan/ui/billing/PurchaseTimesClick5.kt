package com.elrevan.ui.billing

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards its captured state and the clicked view to PurchaseTimesDialogHelper.handleClick5.
 * selectedIndex and flags are arrays shared by reference, so element writes reach every listener
 * holding them.
 */
class PurchaseTimesClick5(
    private val selectedIndex: IntArray,
    private val packages: List<PurchaseTimesDialogHelper.PackageItem>,
    private val qtyInput: EditText,
    private val activity: AppCompatActivity,
    private val trackingPagePath: String,
    private val scope: CoroutineScope,
    private val onConfirm: () -> Unit,
    private val index: Int,
    private val flag: Boolean,
    private val flags: BooleanArray,
    private val activity2: AppCompatActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        PurchaseTimesDialogHelper.handleClick5(
            selectedIndex,
            packages,
            qtyInput,
            activity,
            trackingPagePath,
            scope,
            onConfirm,
            index,
            flag,
            flags,
            activity2,
            view,
        )
    }
}
