/*
 * Fetches the unit price, or the helper's default, for this fragment's context.
 */
package com.elrevan.ui.main

import com.elrevan.ui.billing.PurchaseTimesDialogHelper

internal suspend fun DivinationFragment.fetchUnitPrice(): Double =
    PurchaseTimesDialogHelper.fetchUnitPriceOrDefault(requireContext())
