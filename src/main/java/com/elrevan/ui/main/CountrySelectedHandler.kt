/*
 * Applies a newly picked country; picking the same country again changes nothing, so the chosen
 * city is kept.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.TextView
import com.elrevan.data.BirthPlace

internal class CountrySelectedHandler(
    private val fragment: IndexFragment,
    private val indexCountryTv: TextView,
    private val v: View
) : (String) -> Unit {
    override fun invoke(newCountry: String) {
        if (newCountry != fragment.birthCountry) {
            fragment.birthCountry = newCountry
            // Reloads cities for the new country and sets the city to the first one, or to the
            // fixed 北京 if the list is empty.
            fragment.cityList = BirthPlace.getCitiesByCountry(fragment.birthCountry)
            fragment.birthCity = fragment.cityList.firstOrNull()?.name ?: "北京"
            fragment.refreshCountryCityUi(indexCountryTv, v)
        }
    }
}
