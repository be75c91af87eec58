/*
 * Groups a profile's id, name and relation fields with a chart id and a hasChart flag.
 */
package com.elrevan.ui.advisor

data class AdvisorSubject(
    val profileId: Int,
    val profileName: String,
    val relation: String,
    val relationLabel: String,
    val chartId: Int,
    val hasChart: Boolean,
)
