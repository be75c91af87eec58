package com.elrevan.ui.main

import android.content.Context
import android.widget.Toast

/**
 * Builds the purchase callback that shows a string message (toast) and reloads
 * balance and membership status.
 */
internal fun MyFragment.purchaseMessageAction(ctx: Context, userId: Int): (String) -> Unit = { msg ->
    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
    view?.let { loadBalance(it, userId); loadMembershipStatus(it, userId) }
}
