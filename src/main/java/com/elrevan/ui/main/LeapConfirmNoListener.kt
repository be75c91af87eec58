/*
 * Answers the pending leap-month confirmation with false when its button is clicked, and skips
 * this if it was already resumed or cancelled.
 */
package com.elrevan.ui.main

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class LeapConfirmNoListener(
    private val cont: CancellableContinuation<Boolean>
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        if (cont.isActive) cont.resume(false)
    }
}
