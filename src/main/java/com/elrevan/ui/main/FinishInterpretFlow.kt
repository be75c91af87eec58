/*
 * Clears the in-progress flag even when detached. It hides progress and unlocks the form only
 * while attached.
 */
package com.elrevan.ui.main

import android.view.View

internal fun finishInterpretFlow(fragment: DivinationFragment, root: View) {
    fragment.interpretFlowInProgress = false
    if (!fragment.isAdded) return
    fragment.hideInterpretProgressUi(root)
    fragment.applyDivinationFormLocked(root, false)
}
