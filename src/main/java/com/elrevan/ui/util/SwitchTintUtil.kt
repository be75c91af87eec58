/*
 * Applies contrast tints to a Switch's thumb and track from two color resources.
 */
package com.elrevan.ui.util

import android.content.res.ColorStateList
import android.widget.Switch
import androidx.core.content.ContextCompat
import com.elrevan.R

/**
 * 以 ColorStateList 設定 Switch 的 Thumb/Track 色調；任一顏色資源取不到時不變更。
 */
object SwitchTintUtil {

    fun applyPrimaryContrastSwitchTints(switch: Switch) {
        // If either resource lookup returns null, the method returns before any change, so the
        // switch is never left with only one tint.
        val thumb = ContextCompat.getColorStateList(switch.context, R.color.switch_home_thumb_tint) ?: return
        val track = ContextCompat.getColorStateList(switch.context, R.color.switch_home_track_tint) ?: return
        switch.thumbTintList = thumb
        switch.trackTintList = track
    }
}
