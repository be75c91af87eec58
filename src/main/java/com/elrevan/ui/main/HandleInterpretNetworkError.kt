/*
 * Ends an interpretation attempt after a network failure by resetting the submit UI and showing a
 * friendly error toast.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.Toast
import com.elrevan.api.FriendlyError

internal suspend fun DivinationFragment.handleInterpretNetworkError(root: View) {
    // A detached fragment only clears the in-progress flag, because requireContext would throw.
    if (!isAdded) {
        interpretFlowInProgress = false
        return
    }
    cleanupInterpretSubmitUi(root)
    Toast.makeText(requireContext(), FriendlyError.networkError(requireContext()), Toast.LENGTH_SHORT).show()
}
