/*
 * Compares string-keyed map entries by a number embedded in each key.
 */
package com.elrevan.ui.chart

// 按键中第一个数字从大到小降序排列（无数字视为 0）
class YearlyKeyComparator : Comparator<Map.Entry<*, *>> {
    override fun compare(o: Map.Entry<*, *>, o1: Map.Entry<*, *>): Int {
        // The operands are swapped to give descending order, so "2023" sorts before "1999"; digit
        // runs too large for Int also count as 0.
        return ("(\\d+)".toRegex().find(o1.key as CharSequence)?.groupValues?.get(1)?.toIntOrNull() ?: 0).compareTo(
            "(\\d+)".toRegex().find(o.key as CharSequence)?.groupValues?.get(1)?.toIntOrNull() ?: 0
        )
    }
}
