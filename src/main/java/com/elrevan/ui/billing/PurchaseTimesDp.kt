/*
 * Wraps a fixed density as an Int-to-Int function delegating to PurchaseTimesDialogHelper.dp.
 */
package com.elrevan.ui.billing

internal class PurchaseTimesDp(private val density: Float) : (Int) -> Int {
    override fun invoke(p1: Int): Int = PurchaseTimesDialogHelper.dp(density, p1)
}
