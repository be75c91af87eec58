/*
 * Shows a short toast with the generic network-error text, but only while the fragment is
 * attached.
 */
package com.elrevan.ui.main

import android.widget.Toast

import com.elrevan.api.FriendlyError

internal fun showNetworkError(fragment: DivinationFragment) {
    if (fragment.isAdded) {
        Toast.makeText(fragment.requireContext(), FriendlyError.networkError(fragment.requireContext()), Toast.LENGTH_SHORT).show()
    }
}
