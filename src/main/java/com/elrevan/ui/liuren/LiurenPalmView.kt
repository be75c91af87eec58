/*
 * Builds one round TextView for each entry in SLOTS over a palm image and keeps each centred at
 * its fractional position on that image. Positions are recomputed from the image's current bounds
 * on the first non-empty global layout, on image layout changes, on every onLayout and after every
 * style update. The styling depends on three fields: ritualAnimating, highlightIndex and
 * resultIndex, where 0 means no slot. playRitualAnimation changes views between delays, so it
 * should run in a coroutine on the main thread.
 */
package com.elrevan.ui.liuren

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elrevan.R
import kotlinx.coroutines.delay

/**
 * 六壬大撒手掌视图：
 * - 统一使用 drawable 掌形底图 + 六个定位文字圆钮。
 * - 起卦时高亮依次在六宫间轮动（顺位：大安→留连→速喜→赤口→小吉→空亡→大安）。
 * - 停止后高亮结果落宫。
 */
class LiurenPalmView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    // 宫位坐标与直径均为相对底图宽高的比例。
    data class Slot(val index: Int, val name: String, val x: Float, val y: Float, val d: Float)

    /**
     * Index of the slot lit during the ritual; it only shows while ritualAnimating is true.
     */
    private var highlightIndex = 0
    /**
     * Index of the result slot; 0 means no result, since slot indexes start at 1.
     */
    private var resultIndex = 0

    /**
     * Parallel to SLOTS: dotViews[i] is the dot for SLOTS[i], and both repositionDots and
     * updateDotStyles rely on this.
     */
    private val dotViews = mutableListOf<TextView>()
    /**
     * Blocks overlapping ritual runs and switches updateDotStyles to the blinking style.
     */
    private var ritualAnimating = false
    private val palmImage: ImageView

    init {
        clipChildren = false
        clipToPadding = false
        // Inflated into this view first, so the dots added after it draw above the palm image.
        LayoutInflater.from(context).inflate(R.layout.view_liuren_palm, this)
        palmImage = findViewById(R.id.liuren_palm_image)

        // Initial size only; repositionDots replaces it once the image has a size.
        val dotPx = dp(44)
        SLOTS.forEach { slot ->
            val tv = TextView(context).apply {
                text = slot.name
                gravity = Gravity.CENTER
                includeFontPadding = false
                maxLines = 1
                isSingleLine = true
                textSize = 10f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(0xFF5D4037.toInt())
                setBackgroundResource(R.drawable.liuren_palm_dot_bg)
            }
            dotViews.add(tv)
            addView(tv, LayoutParams(dotPx, dotPx))
        }

        // 关键：等底图完成 measure/layout 后再摆宫格位点，避免首次 0x0 或进入页面偏移。
        palmImage.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Waits until the image is non-empty, then removes itself so it acts only once.
                if (palmImage.width > 0 && palmImage.height > 0) {
                    repositionDots()
                    palmImage.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
        // Keeps the dots aligned whenever the image's bounds change later.
        palmImage.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            repositionDots()
        }
        updateDotStyles()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        repositionDots()
    }

    /** 起卦过程：大安→留连→速喜→赤口→小吉→空亡（两圈）。 */
    suspend fun playRitualAnimation() {
        // A second call while a run is active returns at once, without waiting for that run to
        // finish.
        if (ritualAnimating) return
        ritualAnimating = true
        // Clears any earlier result so it is not drawn during or after the ritual.
        resultIndex = 0
        try {
            // Two rounds of six steps at 130 ms each take about 1.56 s in total.
            repeat(2) {
                for (slot in SLOTS) {
                    highlightIndex = slot.index
                    updateDotStyles()
                    delay(130)
                }
            }
        } finally {
            highlightIndex = 0
            ritualAnimating = false
            updateDotStyles()
        }
    }

    /** 按名称高亮结果宫位，未匹配时清除高亮。 */
    fun setResultByName(name: String) {
        // The name is trimmed before matching; for example, " 速喜 " gives index 3, while an unknown
        // name gives 0.
        resultIndex = SLOTS.firstOrNull { it.name == name.trim() }?.index ?: 0
        updateDotStyles()
    }

    fun clearResultHighlight() {
        resultIndex = 0
        updateDotStyles()
    }

    private fun repositionDots() {
        val vw = palmImage.width
        val vh = palmImage.height
        if (vw <= 0 || vh <= 0) return

        val imageLeft = palmImage.left
        val imageTop = palmImage.top

        for ((i, slot) in SLOTS.withIndex()) {
            val tv = dotViews[i]
            // The width fraction is clamped to 40–58dp; for example, a 400 px image at density 2
            // gives 50 px, which is raised to the 80 px floor.
            val px = (vw * slot.d).toInt().coerceIn(dp(40), dp(58))
            // Centre in this view's coordinates; the margins below move the dot's top-left corner
            // back by half a diameter.
            val cx = imageLeft + vw * slot.x
            val cy = imageTop + vh * slot.y
            val lp = LayoutParams(px, px).apply {
                leftMargin = (cx - px / 2f).toInt()
                topMargin = (cy - px / 2f).toInt()
            }
            // A dot already in place is left alone: setting its params from onLayout again would
            // request another layout pass, and so on every frame.
            val cur = tv.layoutParams as LayoutParams
            if (cur.width == px && cur.height == px && cur.leftMargin == lp.leftMargin && cur.topMargin == lp.topMargin) continue
            tv.layoutParams = lp
            // Moves the repositioned dot to the end of the child order, so it draws above the palm
            // image.
            tv.bringToFront()
        }
    }

    private fun updateDotStyles() {
        for ((i, tv) in dotViews.withIndex()) {
            val slot = SLOTS[i]
            // The result style is checked first but only applies when no ritual is running.
            val blinking = ritualAnimating && highlightIndex == slot.index
            when {
                // resultIndex > 0 keeps a cleared result from styling any dot.
                !ritualAnimating && resultIndex == slot.index && resultIndex > 0 -> {
                    tv.setBackgroundResource(R.drawable.liuren_palm_dot_result)
                    tv.setTextColor(0xFFFFFFFF.toInt())
                    tv.alpha = 1f
                    tv.scaleX = 1.08f
                    tv.scaleY = 1.08f
                }
                blinking -> {
                    tv.setBackgroundResource(R.drawable.liuren_palm_dot_hl)
                    tv.setTextColor(0xFFFFFFFF.toInt())
                    tv.alpha = 1f
                    tv.scaleX = 1f
                    tv.scaleY = 1f
                }
                else -> {
                    tv.setBackgroundResource(R.drawable.liuren_palm_dot_bg)
                    tv.setTextColor(0xFF5D4037.toInt())
                    tv.alpha = 0.95f
                    tv.scaleX = 1f
                    tv.scaleY = 1f
                }
            }
        }
        // This runs after every style change; dots that are already in place are skipped by
        // repositionDots.
        repositionDots()
    }

    /**
     * The result is truncated, so 44 at density 2.625 gives 115 px.
     */
    private fun dp(v: Int): Int =
        (v * resources.displayMetrics.density).toInt()

    companion object {
        // The list order sets the ritual order and must match dotViews; indexes 1–6 leave 0 free
        // to mean no slot.
        val SLOTS: List<Slot> = listOf(
            Slot(1, "大安", 0.3979f, 0.3797f, 0.1250f),
            Slot(2, "留连", 0.3415f, 0.1659f, 0.1250f),
            Slot(3, "速喜", 0.5655f, 0.1320f, 0.1250f),
            Slot(4, "赤口", 0.7561f, 0.1485f, 0.1250f),
            Slot(5, "小吉", 0.7378f, 0.4068f, 0.1250f),
            Slot(6, "空亡", 0.5762f, 0.3807f, 0.1250f),
        )
    }
}
