/*
 * Converts the fetched unit price to Double; any exception from the fetch or the conversion yields
 * 10.0.
 */
package com.elrevan.ui.billing

import androidx.appcompat.app.AppCompatActivity

/** 拉取单价，出错时默认 10 */
suspend fun unitPriceOrDefault(ctx: AppCompatActivity): Double = try {
    PurchaseTimesDialogHelper.fetchUnitPriceOrDefault(ctx).toDouble()
} catch (e: Exception) { 10.0 }
