package com.elrevan.ui.main

import android.content.Context
import android.widget.Toast
import com.elrevan.R

/** Purchase success → pay_success Toast + reload balance and membership status. */
internal fun MyFragment.purchaseSuccessAction(ctx: Context, userId: Int): () -> Unit = {
    Toast.makeText(ctx, getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
    view?.let { loadBalance(it, userId); loadMembershipStatus(it, userId) }
}
