/*
 * Resumes the pending leap-month confirmation with false when the dialog is cancelled; isActive
 * guards against a second resume after a button has already answered.
 */
package com.elrevan.ui.main

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class LeapConfirmCancelListener(
    private val cont: CancellableContinuation<Boolean>
) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        if (cont.isActive) cont.resume(false)
    }
}
