/*
 * Fetches the purchase unit price through the billing helper, using the fragment's context.
 */
package com.elrevan.ui.liuren

import com.elrevan.ui.billing.PurchaseTimesDialogHelper

internal suspend fun LiurenFragment.doCalculateUnitPrice(): Double = PurchaseTimesDialogHelper.fetchUnitPriceOrDefault(requireContext())
