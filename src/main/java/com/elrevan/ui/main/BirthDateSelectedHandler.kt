/*
 * Records a chosen birth date on the fragment, shows it, then refreshes submit state and the
 * leap-month reminder.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.TextView
import com.elrevan.R

internal class BirthDateSelectedHandler(
    private val fragment: IndexFragment,
    private val v: View
) : (Int, Int, Int) -> Unit {
    override fun invoke(year: Int, month: Int, day: Int) {
        // Zero-pads each part, so 2024, 3, 5 becomes 2024-03-05.
        fragment.birthDate = String.format("%04d-%02d-%02d", year, month, day)
        v.findViewById<TextView>(R.id.index_birth_date).text = fragment.birthDate
        fragment.updateCanSubmit(v)
        fragment.remindLeapMonthIfNeeded(fragment.birthDate, v)
    }
}
