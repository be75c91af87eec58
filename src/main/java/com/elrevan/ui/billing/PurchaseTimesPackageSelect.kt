/*
 * Runs when a package is chosen: it records a tracking action, marks that package in the shared
 * selectedIndex holder, refreshes card backgrounds, writes the package's times into the quantity
 * field, then recalculates the total.
 */
package com.elrevan.ui.billing

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.api.TrackingHelper
import kotlin.jvm.internal.Ref

internal class PurchaseTimesPackageSelect(
    private val packages: List<PurchaseTimesDialogHelper.PackageItem>,
    private val index: Int,
    private val ctx: AppCompatActivity,
    private val trackingPagePath: String,
    private val selectedIndex: IntArray,
    private val ignoreQtyChange: Ref.BooleanRef,
    private val qtyInput: EditText,
    private val packageCardRefs: List<View>,
    private val totalLabel: TextView,
    private val unitPrice: Double,
) : () -> Unit {
    override fun invoke() {
        val item = packages[index]
        TrackingHelper.trackAction(ctx, trackingPagePath, "点击按钮", "购买次数选套餐_${item.times}次")
        selectedIndex[0] = index
        PurchaseTimesDialogHelper.refreshCardBg(packageCardRefs, packages, selectedIndex)
        // The flag is raised around setText so the quantity watcher, which returns early while it
        // is set, does not reset selectedIndex to -1 for this programmatic write.
        ignoreQtyChange.element = true
        qtyInput.setText(item.times.toString())
        ignoreQtyChange.element = false
        PurchaseTimesDialogHelper.updateTotal(qtyInput, selectedIndex, packages, totalLabel, ctx, unitPrice)
    }
}
