/*
 * Stores a picked city on the fragment and hands the city TextView and that value to
 * bindBirthCityUi for display.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.TextView
import com.elrevan.R

internal class CitySelectedHandler(
    private val fragment: IndexFragment,
    private val v: View
) : (String) -> Unit {
    override fun invoke(selected: String) {
        fragment.birthCity = selected
        fragment.bindBirthCityUi(v.findViewById<TextView>(R.id.index_city), fragment.birthCity)
    }
}
