/*
 * Wraps the fragment's loadQuota as a no-argument function object for callbacks.
 */
package com.elrevan.ui.liuren

internal class DoCalculateLoadQuota(private val fragment: LiurenFragment) : () -> Unit {
    override fun invoke() {
        fragment.loadQuota()
    }
}
