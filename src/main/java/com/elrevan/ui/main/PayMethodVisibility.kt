package com.elrevan.ui.main

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.elrevan.R

/**
 * Shows/hides the payment method radio group depending on whether Alipay is available.
 * Scope: RadioGroup visibility and default selection only - no network call.
 */
internal fun MyFragment.updatePayMethodVisibility(
    showAlipay: Boolean,
    payMethodGroup: RadioGroup,
    dialogView: View
) {
    // Skip when detached, since these views may no longer belong to a live fragment.
    if (!isAdded) return
    if (showAlipay) {
        payMethodGroup.visibility = View.VISIBLE
    } else {
        payMethodGroup.visibility = View.GONE
        // The hidden group still ends with WeChat selected.
        dialogView.findViewById<RadioButton>(R.id.member_pay_wechat).isChecked = true
    }
}
