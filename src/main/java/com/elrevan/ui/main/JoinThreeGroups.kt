/*
 * Puts a newline after group 1 only: groups a, b, c give a\nbc.
 */
package com.elrevan.ui.main

import kotlin.text.MatchResult

internal fun joinThreeGroups(m: MatchResult) =
        m.groupValues[1] + "\n" + m.groupValues[2] + m.groupValues[3]
