/*
 * Turns a stored timestamp into display text by cutting any fraction, replacing T with a space and
 * capping at 19 characters.
 */
package com.elrevan.ui.chart

import android.content.Context

import com.elrevan.R

internal fun formatNoteDate(context: Context, createdAt: String): String {
    // Only an exactly empty string gets the fallback. A whitespace-only value is trimmed and
    // returned as empty text.
    if (createdAt.isEmpty()) return context.getString(R.string.memory_card_note_fallback)
    val trimmed = createdAt.trim()
    val withoutFraction = if (trimmed.contains(".")) trimmed.substringBefore(".") else trimmed
    val normalized = withoutFraction.replace("T", " ")
    return if (normalized.length > 19) normalized.take(19) else normalized
}
