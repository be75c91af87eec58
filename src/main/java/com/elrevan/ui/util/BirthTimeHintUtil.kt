/*
 * Renders the birth-time hint as prefix, clickable link and suffix on a TextView, with the link
 * opening an explanatory AlertDialog. The link is coloured through the TextView's link colour
 * rather than a colour span.
 */
package com.elrevan.ui.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elrevan.R

/**
 * 出生时间提示：链接部分可点击，弹出说明对话框。
 */
object BirthTimeHintUtil {
    fun bindHintWithClickableLink(context: Context, textView: TextView) {
        val prefix = context.getString(R.string.birth_time_hint_prefix)
        val link = context.getString(R.string.birth_time_hint_link)
        val suffix = context.getString(R.string.birth_time_hint_suffix)
        val dialogTitle = context.getString(R.string.birth_time_hint_dialog_title)
        val dialogContent = context.getString(R.string.birth_time_hint_dialog_content)
        val span = SpannableStringBuilder()
        span.append(prefix)
        // Records where the link begins, so the clickable range starts exactly after the prefix.
        val linkStart = span.length
        span.append(link)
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
            linkStart, span.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span.append(suffix)
        textView.text = span
        textView.movementMethod = LinkMovementMethod.getInstance()
        // ClickableSpan draws with the TextView's link colour, so this recolours every link in the
        // view, and a missing colour resource throws here.
        textView.setLinkTextColor(context.getColor(R.color.primary))
    }
}
