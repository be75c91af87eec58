/*
 * Runs the chart submission as a suspend extension on IndexFragment. For lunar dates it first
 * checks whether the month has a leap variant, then requests the chart calculation on the IO
 * dispatcher and stores the result and birth details in AppState. It saves a profile only when no
 * current profile exists, and then saves the chart. Every failure shows a toast or inline hint,
 * hides the progress view and re-enables the submit button. Birth date, time, country and city are
 * read from fragment properties, not from the parameters.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.Button
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.elrevan.R
import com.elrevan.api.FriendlyError
import com.elrevan.data.AppState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Inputs that are not parameters (birthDate, birthTime, birthCountry, birthCity) must already be
 * set on the fragment, because both AppState.birthInfo and the profile request read them.
 */
internal suspend fun IndexFragment.submitChart(
    dateType: String,
    submitDate: String,
    isLeapMonth: Boolean,
    v: View,
    name: String,
    gender: String,
    birthInfo: JsonObject,
    userId: Int
) {
    try {
        if (dateType == "lunar") {
            // The result is tested only against true and false, so a null result lets both leap
            // checks pass and the flow goes on.
            val leapAvailable = queryLeapMonthAvailability(submitDate)
            val yearMonth = parseYearMonth(submitDate)

            // A leap month was requested for a month that has none: the hint is shown and nothing
            // is calculated or saved.
            if (isLeapMonth && leapAvailable == false) {
                if (isAdded) {
                    val leapInvalidSelected = getString(R.string.leap_month_invalid_selected)
                    setLeapInlineHint(v, leapInvalidSelected)
                    v.findViewById<View>(R.id.index_progress).visibility = View.GONE
                    v.findViewById<Button>(R.id.index_submit).isEnabled = true
                }
                return
            }

            // Asks when the chosen month has a leap variant but the user did not mark it, and stops
            // unless the user continues with the regular month.
            if (!isLeapMonth && leapAvailable == true && yearMonth != null &&
                !showLeapConfirmDialog(yearMonth.first, yearMonth.second, true)
            ) {
                val leapHasHint = getString(R.string.leap_month_has_hint, yearMonth.first, yearMonth.second)
                setLeapInlineHint(v, leapHasHint)
                if (isAdded) {
                    v.findViewById<View>(R.id.index_progress).visibility = View.GONE
                    v.findViewById<Button>(R.id.index_submit).isEnabled = true
                }
                return
            }

            // Clearing here removes a hint left from an earlier blocked attempt once the lunar
            // checks have passed.
            clearLeapInlineHint(v)
        }

        // Only this network call runs on IO; the code after it resumes on the caller's dispatcher
        // to touch views.
        val calcResp = withContext(Dispatchers.IO) {
            calcRes(birthInfo)
        }

        // If the fragment was detached during the call, this returns without touching views, and
        // the final cleanup block is skipped as well.
        if (!isAdded) return
        if (!calcResp.isSuccessful) {
            val chartFailed = getString(R.string.chart_failed)
            Toast.makeText(
                requireContext(),
                FriendlyError.friendlyMessage(calcResp, chartFailed),
                Toast.LENGTH_LONG
            ).show()
            v.findViewById<View>(R.id.index_progress).visibility = View.GONE
            v.findViewById<Button>(R.id.index_submit).isEnabled = true
            return
        }

        val calcBody = calcResp.body()
        val data = calcBody?.data

        // An HTTP success can still carry success != true or no data; both cases get the same
        // chart-failed toast as a transport failure.
        if (data == null || calcBody?.success != true) {
            val chartFailed = getString(R.string.chart_failed)
            Toast.makeText(
                requireContext(),
                FriendlyError.friendlyMessage(calcResp, chartFailed),
                Toast.LENGTH_LONG
            ).show()
            v.findViewById<View>(R.id.index_progress).visibility = View.GONE
            v.findViewById<Button>(R.id.index_submit).isEnabled = true
            return
        }

        // data can be a JsonObject or a Map, such as a Gson tree map, which is rebuilt as a
        // JsonObject through toJsonTree; any other type shows the data-error toast, and the return
        // inside run exits the whole function.
        val chartData: JsonObject = when (data) {
            is JsonObject -> data
            is Map<*, *> -> Gson().toJsonTree(data).asJsonObject
            else -> null
        } ?: run {
            Toast.makeText(requireContext(), getString(R.string.chart_data_error), Toast.LENGTH_SHORT).show()
            v.findViewById<View>(R.id.index_progress).visibility = View.GONE
            v.findViewById<Button>(R.id.index_submit).isEnabled = true
            return
        }

        // The chart is stored before either save request, so it stays in AppState even if a later
        // save fails.
        AppState.chartData = chartData
        val solar = chartData.get("solar")
        val lunar = chartData.get("lunar")
        AppState.birthInfo = AppState.BirthInfo(
            name = name,
            date = birthDate,
            time = birthTime,
            gender = gender,
            isLeapMonth = isLeapMonth,
            dateType = dateType,
            solar = solar?.asString,
            lunar = lunar?.asString
        )

        // Save profile if needed
        var profileId: Int? = AppState.currentProfile?.profileId
        // A profile is created only when AppState has no current one; an empty name becomes the
        // unnamed string, and the relation is always the self label.
        if (profileId == null) {
            val profileReq = JsonObject().apply {
                addProperty("userId", userId)
                addProperty("name", name.ifEmpty { getString(R.string.unnamed) })
                addProperty("gender", gender)
                addProperty("birthDate", birthDate)
                addProperty("birthTime", birthTime)
                addProperty("dateType", dateType)
                addProperty("isLeapMonth", isLeapMonth)
                addProperty("relation", getString(R.string.relation_self))
                addProperty("birthCountry", birthCountry)
                addProperty("birthCity", birthCity)
            }
            val profResp = withContext(Dispatchers.IO) {
                saveProfileRes(profileReq)
            }
            if (!profResp.isSuccessful || profResp.body()?.success != true) {
                val saveProfileFailed = getString(R.string.save_profile_failed)
                Toast.makeText(
                    requireContext(),
                    FriendlyError.friendlyMessage(profResp, saveProfileFailed),
                    Toast.LENGTH_LONG
                ).show()
                v.findViewById<View>(R.id.index_progress).visibility = View.GONE
                v.findViewById<Button>(R.id.index_submit).isEnabled = true
                return
            }
            // If the response lacks profileId, this stays null, the chart save below is skipped,
            // and the flow still ends with the success toast.
            profileId = profResp.body()?.data?.get("profileId")?.asInt
        }

        if (profileId != null) {
            val timeCorrection = chartData.getAsJsonObject("timeCorrection")
            // timeIndex falls back to 0 when either timeCorrection or its timeIndex field is
            // absent.
            val timeIndex = timeCorrection?.get("timeIndex")?.asInt ?: 0
            val chartReq = JsonObject().apply {
                addProperty("profileId", profileId)
                addProperty("userId", userId)
                // Missing solar, lunar, zodiac or sign fields are sent as empty strings rather
                // than omitted.
                addProperty("solarDate", chartData.get("solar")?.asString ?: "")
                addProperty("lunarDate", chartData.get("lunar")?.asString ?: "")
                addProperty("time", birthTime)
                addProperty("timeIndex", timeIndex)
                addProperty("zodiac", chartData.get("zodiac")?.asString ?: "")
                addProperty("sign", chartData.get("sign")?.asString ?: "")
                add("chartData", chartData)
            }
            val chartResp = withContext(Dispatchers.IO) {
                saveChartRes(chartReq)
            }
            if (!chartResp.isSuccessful || chartResp.body()?.success != true) {
                val saveChartFailed = getString(R.string.save_chart_failed)
                Toast.makeText(
                    requireContext(),
                    FriendlyError.friendlyMessage(chartResp, saveChartFailed),
                    Toast.LENGTH_LONG
                ).show()
                v.findViewById<View>(R.id.index_progress).visibility = View.GONE
                v.findViewById<Button>(R.id.index_submit).isEnabled = true
                return
            }
            val chartIdData = chartResp.body()?.data
            // chartId is written only when the response carries it; otherwise AppState.chartId
            // keeps its previous value.
            if (chartIdData != null && chartIdData.has("chartId")) {
                AppState.chartId = chartIdData.get("chartId").asInt
            }
        }

        // On success the flag is set, a toast is shown, and the tab switch happens only when the
        // activity is a MainActivity; otherwise the safe cast yields null and nothing switches.
        AppState.fromPaipanToChart = true
        Toast.makeText(requireContext(), getString(R.string.chart_success), Toast.LENGTH_SHORT).show()
        (activity as? MainActivity)?.switchToTab(2)
    } catch (e: Exception) {
        // Cancellation is rethrown so that the coroutine is cancelled normally rather than
        // reported as a network error.
        if (e is CancellationException) throw e
        // Any other exception shows the network-error message, and only while the fragment is attached.
        if (isAdded) {
            Toast.makeText(
                requireContext(),
                FriendlyError.networkError(requireContext()),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // This is reached after success or after the catch block; the early returns above skip it
    // because they already restore the progress view and button themselves.
    if (isAdded) {
        v.findViewById<View>(R.id.index_progress).visibility = View.GONE
        v.findViewById<Button>(R.id.index_submit).isEnabled = true
    }
}
