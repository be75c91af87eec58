/*
 * Orders decadal items by ascending startAge, so a sort lists them from the youngest starting age
 * upward.
 */
package com.elrevan.ui.chart

import kotlin.comparisons.compareValues

internal class DecadalAgeComparator<T> : Comparator<AnalysisActivity.DecadalItem> {
    override fun compare(a: AnalysisActivity.DecadalItem, b: AnalysisActivity.DecadalItem): Int =
        compareValues(a.startAge, b.startAge)
}
