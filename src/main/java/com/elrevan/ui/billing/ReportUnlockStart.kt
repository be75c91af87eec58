/*
 * Decides what happens when a user starts unlocking a chart report. It fetches a quote on
 * Dispatchers.IO, then either finishes at once, shows a confirm step, or falls back to a payment
 * dialog. Every UI call is switched to Dispatchers.Main. The first matching branch returns, so at
 * most one of the three UI paths runs per call.
 */
package com.elrevan.ui.billing

import androidx.appcompat.app.AppCompatActivity
import com.elrevan.ElrevanApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reportUnlockStart(
    userId: Int,
    chartId: Int,
    isPersonality: Boolean,
    activity: AppCompatActivity,
    onDone: () -> Unit,
    scope: CoroutineScope,
    ctx: AppCompatActivity,
) {
    val quote = withContext(Dispatchers.IO) {
        fetchQuote(userId, chartId, isPersonality)
    }
    // A null quote fails both checks and falls through to the payment dialog.
    if (quote?.unlocked == true) {
        withContext(Dispatchers.Main) { startDoneIfAlive(activity, onDone) }
        return
    }
    if (quote?.canUnlock == true) {
        withContext(Dispatchers.Main) {
            startShowConfirm(
                activity = activity,
                userId = userId,
                chartId = chartId,
                isPersonality = isPersonality,
                quote = quote,
                scope = scope,
                onDone = onDone,
            )
        }
        return
    }
    val unitPrice = withContext(Dispatchers.IO) { unitPriceOrDefault(ctx) }
    // A failing availability check counts as unavailable rather than aborting the flow.
    val alipayOk = try {
        withContext(Dispatchers.IO) { isAlipayAvailable() }
    } catch (e: Exception) {
        false
    }
    val wxOk = try {
        ElrevanApplication.wxApi() != null
    } catch (e: Exception) {
        false
    }
    withContext(Dispatchers.Main) {
        showPayDialog(
            activity = activity,
            unitPrice = unitPrice,
            alipayAvail = alipayOk,
            wechatAvail = wxOk,
            isPersonality = isPersonality,
            userId = userId,
            chartId = chartId,
            scope = scope,
            onDone = onDone,
        )
    }
}
