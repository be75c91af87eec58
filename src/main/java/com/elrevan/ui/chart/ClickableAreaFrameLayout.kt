/*
 * A FrameLayout that, while clickable, takes the whole gesture at ACTION_DOWN so its own click
 * handling runs. Children then receive none of that gesture; otherwise touches reach them
 * normally.
 */
package com.elrevan.ui.chart

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * clickable=true 时在 ACTION_DOWN 拦截触摸事件，由自身处理点击；
 * 否则按默认逻辑把事件分发给子 View。
 */
class ClickableAreaFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && isClickable) return true
        return super.onInterceptTouchEvent(ev)
    }
}
