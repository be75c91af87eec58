/*
 * A callable object that does nothing when invoked, for an empty () -> Unit callback.
 */
package com.elrevan.ui.liuren

internal object LiurenHistoryNoOp : () -> Unit {
    override fun invoke() {}
}
