/*
 * Strips leading ideographic spaces, ordinary spaces and tabs, leaving inner text untouched.
 */
package com.elrevan.ui.liuren

private fun stripLeadingIndent(line: String): CharSequence {
    return line.trimStart('　', ' ', '\t')
}
