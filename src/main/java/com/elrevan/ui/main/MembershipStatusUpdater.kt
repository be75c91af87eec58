/*
 * Shows the expiry row and the renew label only for a member with a non-empty expiry string;
 * otherwise it hides the row and shows the open-member label.
 */
package com.elrevan.ui.main

import android.view.View
import android.widget.TextView
import com.elrevan.R

/** 根据 getMembershipStatus 结果更新会员行与按钮文案。 */
internal class MembershipStatusUpdater(
    private val v: View,
    private val isMember: Boolean,
    private val expireStr: String,
    private val fragment: MyFragment
) {
    suspend operator fun invoke() {
        val memberExpireRow = v.findViewById<View>(R.id.my_member_expire_row)
        val memberExpire = v.findViewById<TextView>(R.id.my_member_expire)
        val openMember = v.findViewById<TextView>(R.id.my_open_member)
        // A member with an empty expiry string is treated here like a non-member.
        if (isMember && expireStr.isNotEmpty()) {
            memberExpireRow.visibility = View.VISIBLE
            memberExpire.text = expireStr
            openMember.text = fragment.getString(R.string.renew_member)
        } else {
            memberExpireRow.visibility = View.GONE
            openMember.text = fragment.getString(R.string.open_member)
        }
    }
}
