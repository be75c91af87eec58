/*
 * Fetches unit-price data on the IO dispatcher, derives announcement text from it and, back on the
 * main thread, shows that text only when it is non-empty.
 */
package com.elrevan.ui.billing

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.AppLang
import com.elrevan.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadAnnouncement(ctx: AppCompatActivity, announcementTv: TextView) {
    try {
        val res = withContext(Dispatchers.IO) {
            // First parameter keeps its default value
            ApiClient.api.getUnitPrice(lang = AppLang.apiLangOrNull(ctx))
        }
        // A failed HTTP status or a success flag other than true leaves text null, so the view is
        // not touched.
        val text = if (res.isSuccessful && res.body()?.success == true) {
            PurchaseTimesDialogHelper.announcementFromPriceData(res.body()?.data)
        } else null
        withContext(Dispatchers.Main) {
            if (!text.isNullOrEmpty()) {
                announcementTv.text = text
                announcementTv.visibility = View.VISIBLE
            }
        }
    } catch (_: Exception) { }
}
