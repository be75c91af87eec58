package com.elrevan.ui.main

import android.widget.TextView

/**
 * Sets the member announcement text. Guards fragment attachment (isAdded).
 */
internal fun MyFragment.updateMemberAnnouncement(announcementTv: TextView, txt: String) {
    // Skips silently when the fragment is detached; nothing is retried.
    if (isAdded) applyMemberAnnouncement(announcementTv, txt)
}
