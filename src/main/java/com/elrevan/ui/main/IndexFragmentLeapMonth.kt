package com.elrevan.ui.main

import android.view.View
import android.widget.CompoundButton
import com.elrevan.R

/**
 * Called from the leap-month switch listener.
 * Calls queryLeapMonthAvailability; if it returns false (no leap month), unchecks the switch and shows a hint.
 */
internal suspend fun IndexFragment.checkLeapMonth(
    submitDate: String,
    btnLeapMonth: CompoundButton,
    v: View
) {
    // A null result leaves the switch unchanged. Only a definite false unchecks it and shows the
    // hint.
    val hasLeapMonth = queryLeapMonthAvailability(submitDate)
    if (hasLeapMonth == false && isAdded) {
        btnLeapMonth.isChecked = false
        val msg = getString(R.string.leap_month_invalid_selected)
        setLeapInlineHint(v, msg)
    }
}
