/*
 * Shows the index tips box with the server's tip text, and falls back to the bundled index_tip
 * string when that text is null or empty.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.TextView
import com.elrevan.R

internal suspend fun updateIndexTips(
    fragment: IndexFragment,
    v: View,
    serverTips: String?
) {
    // Returns early if the fragment is detached, since getString needs an attached context.
    if (!fragment.isAdded) return
    val box = v.findViewById<View>(R.id.index_tips_container)
    val tv = v.findViewById<TextView>(R.id.index_tips)
    val text = if (serverTips.isNullOrEmpty()) {
        fragment.getString(R.string.index_tip)
    } else {
        serverTips
    }
    tv.text = text
    box.visibility = View.VISIBLE
}
