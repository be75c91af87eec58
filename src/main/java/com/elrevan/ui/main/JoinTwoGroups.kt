/*
 * Joins groups 1 and 2 with a newline: a, b give a\nb.
 */
package com.elrevan.ui.main

import kotlin.text.MatchResult

internal fun joinTwoGroups(m: MatchResult) = m.groupValues[1] + "\n" + m.groupValues[2]
