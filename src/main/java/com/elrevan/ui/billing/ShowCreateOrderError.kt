/*
 * Shows a short toast for a failed order-creation response. FriendlyError.friendlyMessage picks
 * the text from the response, with the localized create_order_failed string as fallback.
 */
package com.elrevan.ui.billing

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elrevan.R
import com.elrevan.api.ApiResponse
import com.elrevan.api.FriendlyError
import retrofit2.Response

internal fun showCreateOrderError(
    activity: AppCompatActivity,
    res: Response<ApiResponse<Any>>
) {
    Toast.makeText(
        activity,
        FriendlyError.friendlyMessage(res, activity.getString(R.string.create_order_failed)),
        Toast.LENGTH_SHORT
    ).show()
}
