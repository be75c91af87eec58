/*
 * Loads the user's balance and check-in state and applies them to the profile views. BalanceFetch
 * runs on the IO dispatcher, while parsing and view updates run on the caller's context, so invoke
 * must be called from the main thread. Any failure ends the update silently, whether it comes from
 * the network call, parsing or a detached fragment.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/** 请求余额接口并更新 UI：my_balance、签到入口/按钮、连续签到天数。出错时忽略。 */
internal class BalanceLoader(
    private val v: View,
    private val fragment: MyFragment,
    private val userId: Int
) {
    suspend operator fun invoke() {
        // A network exception returns before any view is touched.
        val response = try { withContext(Dispatchers.IO) { BalanceFetch(userId)() } } catch (_: Exception) { return }
        try {
            val body = response.body()
            if (!response.isSuccessful || body?.success != true) return
            val data = body?.data
            // data may be a Gson JsonObject or a Map, and the first key is tried before balance,
            // with 0.0 as the fallback; for example, {balance: 12.5} gives 12.5.
            val balance = when (data) {
                is JsonObject -> data.get("剩余次数")?.asDouble
                    ?: data.get("balance")?.asDouble
                    ?: 0.0
                is Map<*, *> -> ((data["剩余次数"] ?: data["balance"]) as? Number)?.toDouble()
                    ?: 0.0
                else -> 0.0
            }
            val checkedInToday = when (data) {
                is JsonObject -> data.get("checkedInToday")?.asBoolean ?: false
                is Map<*, *> -> (data["checkedInToday"] as? Boolean) ?: false
                else -> false
            }
            // Total days take precedence over consecutive days; for example, a payload with only
            // consecutiveCheckinDays = 3 yields 3.
            val checkinDays = when (data) {
                is JsonObject -> data.get("totalCheckinDays")?.asInt
                    ?: data.get("consecutiveCheckinDays")?.asInt
                    ?: 0
                is Map<*, *> -> ((data["totalCheckinDays"] ?: data["consecutiveCheckinDays"]) as? Number)?.toInt()
                    ?: 0
                else -> 0
            }
            val balanceTv = v.findViewById<TextView>(R.id.my_balance)
            // requireContext throws if the fragment is detached, and the outer catch absorbs that.
            balanceTv.text = fragment.formatRemainingBalanceDisplay(fragment.requireContext(), balance)

            val checkinBtn = v.findViewById<Button>(R.id.my_checkin)
            val checkinTip = v.findViewById<TextView>(R.id.my_checkin_tip)
            val checkinDaysTv = v.findViewById<TextView>(R.id.my_checkin_days)
            if (checkedInToday) {
                checkinBtn.visibility = View.GONE
                checkinTip.visibility = View.VISIBLE
                checkinTip.text = fragment.getString(R.string.today_checked_in)
            } else {
                checkinBtn.visibility = View.VISIBLE
                checkinTip.visibility = View.GONE
            }
            // A zero, missing or non-numeric count hides the days label.
            if (checkinDays > 0) {
                checkinDaysTv.visibility = View.VISIBLE
                checkinDaysTv.text = fragment.getString(R.string.continuous_checkin_days, checkinDays)
            } else {
                checkinDaysTv.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }
}
