/*
 * Reads the unit price through the fragment's context; requireContext throws when detached.
 */
package com.elrevan.ui.liuren

import com.elrevan.ui.billing.PurchaseTimesDialogHelper

private suspend fun LiurenFragment.fetchUnitPrice(): Double {
    return PurchaseTimesDialogHelper.fetchUnitPriceOrDefault(requireContext())
}
