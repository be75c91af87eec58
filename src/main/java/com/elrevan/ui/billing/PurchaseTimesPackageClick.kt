package com.elrevan.ui.billing

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

/**
 * Forwards its captured state and the clicked view to PurchaseTimesDialogHelper.handlePackageClick.
 * selectedIndex and ignoreQtyChange are shared mutable holders, so any write through them is seen
 * by every listener holding the same instance.
 */
class PurchaseTimesPackageClick(
    private val activity: AppCompatActivity,
    private val trackingPagePath: String,
    private val index: Int,
    private val selectedIndex: IntArray,
    private val ignoreQtyChange: Ref.BooleanRef,
    private val qtyInput: EditText,
    private val packages: List<PurchaseTimesDialogHelper.PackageItem>,
    private val packageCardRefs: List<View>,
    private val totalLabel: TextView,
    private val unitPrice: Double,
) : View.OnClickListener {
    override fun onClick(view: View) {
        PurchaseTimesDialogHelper.handlePackageClick(
            activity,
            trackingPagePath,
            index,
            selectedIndex,
            ignoreQtyChange,
            qtyInput,
            packages,
            packageCardRefs,
            totalLabel,
            unitPrice,
            view,
        )
    }
}
