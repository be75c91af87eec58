/*
 * Re-filters the country picker on every edit of its filter box through
 * IndexFragment.applyCountryPickerFilter. The shared Ref holders receive the new filtered rows and
 * labels, so the list and its caller see the same lists.
 */
package com.elrevan.ui.main

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ListView
import kotlin.jvm.internal.Ref

class CountryFilterWatcher internal constructor(
    private val filterEdit: EditText,
    private val filteredRows: Ref.ObjectRef<List<Pair<String, String>>>,
    private val rows: List<Pair<String, String>>,
    private val filtered: Ref.ObjectRef<List<String>>,
    private val listView: ListView,
    private val context: Context
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Uses the trimmed text of filterEdit, not s, so surrounding spaces do not affect filtering.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        IndexFragment.applyCountryPickerFilter(
            filteredRows,
            rows,
            filtered,
            listView,
            context,
            filterEdit.text.toString().trim()
        )
    }
    override fun afterTextChanged(s: Editable?) {}
}
