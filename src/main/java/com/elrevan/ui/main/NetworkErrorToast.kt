/*
 * Shows a short toast with the friendly network-error text for the fragment's context.
 */
package com.elrevan.ui.main

import android.widget.Toast

import com.elrevan.api.FriendlyError

internal fun showNetworkError(fragment: MyFragment) {
    Toast.makeText(fragment.requireContext(), FriendlyError.networkError(fragment.requireContext()), Toast.LENGTH_SHORT).show()
}
