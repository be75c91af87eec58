/*
 * Shows a short toast with the pay_complete_in_wechat string from the fragment.
 */
package com.elrevan.ui.main

import android.widget.Toast
import com.elrevan.R

internal fun MyFragment.wechatPayCompleteToast() {
    Toast.makeText(requireContext(), getString(R.string.pay_complete_in_wechat), Toast.LENGTH_SHORT).show()
}
