/*
 * Reacts to edits of the quantity field. Unless the shared ignoreQtyChange flag is set, an edit
 * clears the package selection, refreshes card backgrounds and recomputes the total. The flag lets
 * code that writes the field itself, such as PurchaseTimesPackageSelect, keep its chosen package.
 */
package com.elrevan.ui.billing

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

class PurchaseTimesQtyWatcher(
    private val ignoreQtyChange: Ref.BooleanRef,
    private val selectedIndex: IntArray,
    private val packageCardRefs: List<View>,
    private val packages: List<PurchaseTimesDialogHelper.PackageItem>,
    private val qtyInput: EditText,
    private val totalLabel: TextView,
    private val ctx: AppCompatActivity,
    private val unitPrice: Double,
) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (ignoreQtyChange.element) return
        // -1 marks no package as selected. It is written before both helper calls so they see the
        // cleared selection.
        selectedIndex[0] = -1
        PurchaseTimesDialogHelper.refreshCardBg(
            packageCardRefs,
            packages,
            selectedIndex,
        )
        PurchaseTimesDialogHelper.updateTotal(
            qtyInput,
            selectedIndex,
            packages,
            totalLabel,
            ctx,
            unitPrice,
        )
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // no-op (TextWatcher contract)
    }

    override fun afterTextChanged(s: Editable?) {
        // no-op (TextWatcher contract)
    }
}
