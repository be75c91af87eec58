/*
 * Shows a modal date dialog with three number wheels for year, month and day, and reports the
 * choice through onDate only when OK is tapped. Initial values are clamped into range, and the day
 * wheel's upper bound follows the chosen year and month. Months are 1-based in both the arguments
 * and the callback; only maxDayFor converts to Calendar's 0-based month.
 */
package com.elrevan.ui.util

import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.elrevan.R
import java.util.Calendar

object YearMonthDayPicker {

    /**
     * Year wheel range. An initial year outside it is clamped, so 2200 opens at 2100.
     */
    private const val MIN_YEAR = 100
    private const val MAX_YEAR = 2100

    fun show(
        activity: FragmentActivity,
        initYear: Int,
        initMonth: Int,
        initDay: Int,
        title: String? = null,
        onDate: (year: Int, month: Int, day: Int) -> Unit,
    ) {
        val resolvedTitle = title ?: activity.getString(R.string.select_birth_date_title)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_date_picker, null)
        val pickerYear = view.findViewById<NumberPicker>(R.id.date_picker_year)
        val pickerMonth = view.findViewById<NumberPicker>(R.id.date_picker_month)
        val pickerDay = view.findViewById<NumberPicker>(R.id.date_picker_day)

        pickerYear.minValue = MIN_YEAR
        pickerYear.maxValue = MAX_YEAR
        // Year and month must be set before the day bounds, because maxDayFor reads both wheels.
        // For example, 2023, month 2, day 31 gives a maximum of 28, so the day opens at 28.
        pickerYear.value = initYear.coerceIn(MIN_YEAR, MAX_YEAR)
        pickerMonth.minValue = 1
        pickerMonth.maxValue = 12
        pickerMonth.value = initMonth.coerceIn(1, 12)
        pickerDay.minValue = 1
        pickerDay.maxValue = maxDayFor(pickerYear.value, pickerMonth.value)
        pickerDay.value = initDay.coerceIn(1, pickerDay.maxValue)

        // Runs after every year or month change. If the day is past the new maximum, it is
        // lowered: March 31 switched to April becomes 30.
        fun updateDayMax() {
            val max = maxDayFor(pickerYear.value, pickerMonth.value)
            pickerDay.maxValue = max
            if (pickerDay.value > max) pickerDay.value = max
        }

        pickerYear.setOnValueChangedListener { _, _, _ -> updateDayMax() }
        pickerMonth.setOnValueChangedListener { _, _, _ -> updateDayMax() }

        // The dialog is built before the button listeners are set, because both listeners capture
        // it to dismiss it.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(resolvedTitle)
            .setView(view)
            .setCancelable(true)
            .create()

        // Cancel, like back or an outside tap (the dialog is cancelable), closes the dialog
        // without calling onDate.
        view.findViewById<View>(R.id.date_picker_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.date_picker_ok).setOnClickListener {
            onDate(pickerYear.value, pickerMonth.value, pickerDay.value)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Sets the day to 1 so the set cannot roll over into the next month. For example, 2024 and
     * month 2 give 29.
     */
    private fun maxDayFor(year: Int, month: Int): Int {
        val cal = Calendar.getInstance()
        cal.set(year, month - 1, 1)
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }
}
