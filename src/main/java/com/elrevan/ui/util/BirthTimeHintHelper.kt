/*
 * Builds the birth-time hint from string resources as prefix, link, suffix and installs it on a
 * TextView. Tapping the link opens an AlertDialog, so the context must be able to show dialogs.
 */
package com.elrevan.ui.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elrevan.R

/** 出生时间提示：提示文字中的链接部分可点击，弹出说明对话框 */
object BirthTimeHintHelper {

    fun bind(context: Context, textView: TextView) {
        val prefix = context.getString(R.string.birth_time_hint_prefix)
        val link = context.getString(R.string.birth_time_hint_link)
        val suffix = context.getString(R.string.birth_time_hint_suffix)
        val dialogTitle = context.getString(R.string.birth_time_hint_dialog_title)
        val dialogContent = context.getString(R.string.birth_time_hint_dialog_content)

        val span = SpannableStringBuilder()
        span.append(prefix)
        // Marks where the link text begins, so both spans cover exactly the link.
        val start = span.length
        span.append(link)
        // Applied before the suffix is appended, so span.length is still the link's end.
        span.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AlertDialog.Builder(context)
                        .setTitle(dialogTitle)
                        .setMessage(dialogContent)
                        .setPositiveButton(context.getString(R.string.ok), null)
                        .show()
                }
            },
            start,
            span.length,
            0
        )
        // If the colour lookup throws, the error is swallowed and the link keeps the TextView's
        // default link colour.
        try {
            val primary = context.getColor(R.color.primary)
            span.setSpan(ForegroundColorSpan(primary), start, span.length, 0)
        } catch (_: Exception) {}
        span.append(suffix)

        textView.text = span
        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
