/*
 * Calls the AI-suggestion endpoint on the IO dispatcher and re-enables the question button once it
 * returns. On success, a non-blank suggestion is merged into the detail text, re-rendered and
 * saved, and quota reloads either way. A failure that signals insufficient analysis times opens
 * the purchase dialog with loadQuota as its callback; any other failure shows the error text.
 */
package com.elrevan.ui.liuren

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiClient
import com.elrevan.api.FriendlyError
import com.elrevan.ui.billing.PurchaseTimesDialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LiurenFragment.doAiSuggestion(body: JsonObject) {
    val res = withContext(Dispatchers.IO) {
        ApiClient.api.liurenAiSuggestion(body)
    }
    // Re-enabled whatever the outcome, before either branch runs.
    btnAiQ.isEnabled = true
    if (res.isSuccessful) {
        // A missing, JSON-null or whitespace-only suggestion becomes empty, which skips the update
        // but still reloads quota.
        val sug = res.body()?.get("suggestion")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        if (sug.isNotEmpty()) {
            currentDetailRaw = updateAiSuggestionInDetailRaw(currentDetailRaw, sug)
            renderQuestionResult(currentResultObj, currentDetailRaw)
            saveQuestionDetails(currentPredictionId)
        }
        loadQuota()
    } else {
        val bodyStr = res.errorBody()?.string().orEmpty()
        val map = parseJsonObjectOrNull(bodyStr)
        val msg = errMsgFromRaw(bodyStr)
        val needPurchase = map?.get("needPurchase")?.asBoolean == true
        // Either an explicit needPurchase flag or a recognised insufficient-times message starts
        // the purchase flow.
        if (needPurchase || FriendlyError.isInsufficientAnalysisTimesMessage(msg)) {
            val prefs = getSharedPrefs()
            val userId = prefs.getInt("userId", 0)
            val unitPrice = withContext(Dispatchers.IO) {
                PurchaseTimesDialogHelper.fetchUnitPriceOrDefault(requireContext())
            }
            PurchaseTimesDialogHelper.show(
                (requireActivity() as AppCompatActivity),
                userId,
                scope,
                unitPrice,
                "/pages/liuren/liuren",
                { loadQuota() },
                msg.trim().ifEmpty { getString(R.string.billing_insufficient_banner) }
            )
        } else {
            tvMsg.text = msg
        }
    }
}
