package com.elrevan.ui.chart

import com.google.gson.JsonElement

/**
 * Formats a single content element of an array.
 * Returns the title and content joined by a line break, or only the content when there is no title.
 */
internal fun formatContentElement(element: JsonElement): CharSequence {
    // Throws when the element is not a JSON object.
    val obj = element.asJsonObject
    val title = obj.get("title")?.asString ?: ""
    // mergedContent takes precedence over content; if neither is present, the content is empty.
    val content = obj.get("mergedContent")?.asString
        ?: obj.get("content")?.asString ?: ""
    return if (title.isNotEmpty()) "$title\n$content" else content
}
