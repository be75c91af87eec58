/*
 * Wraps the fragment's loadQuota as a no-argument function object usable as a callback.
 */
package com.elrevan.ui.liuren

internal class RequestHoursLoadQuota(private val fragment: LiurenFragment) : () -> Unit {
    override fun invoke() {
        fragment.loadQuota()
    }
}
