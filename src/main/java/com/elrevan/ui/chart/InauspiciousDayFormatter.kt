package com.elrevan.ui.chart

import com.elrevan.R

/** Formats a yyyy-MM-dd date with the month/day display format; other strings are returned unchanged. */
internal class InauspiciousDayFormatter(private val activity: AnalysisActivity) : (String) -> CharSequence {
    override fun invoke(d: String): CharSequence {
        val parts = d.trim().split("-")
        // A non-numeric month or day shows as 0, and extra parts are ignored, so x-5-7-9 gives 5
        // and 7.
        return if (parts.size >= 3) activity.getString(R.string.date_md_display_fmt, parts[1].toIntOrNull() ?: 0, parts[2].toIntOrNull() ?: 0)
        else d
    }
}
