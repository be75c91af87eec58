/*
 * Draws thin red lines from one cell of a twelve-cell chart to three other cells, using the cell
 * rectangles and display indices set from outside. Setting either property triggers a redraw, and
 * onDraw reads both together, so both must be set before any line appears. onDraw first asks
 * ChartConnectionHelper for one start point on the self cell's boundary shared by all three lines.
 * If it finds none, it asks for separate endpoints for each line. The other ten cells are passed
 * as obstacles for each line.
 */
package com.elrevan.ui.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ConnectionLinesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** 传入已随格子显隐排序后的宫位下标列表（如 [selfIndex, targetIndex, ...]） */
    var surroundedDisplayIndices: List<Int>? = null
        set(value) {
            // Stores the list before invalidating, so the redraw sees the new indices.
            field = value
            invalidate()
        }
    
    // 辉光层画笔（低 alpha，用作"辉光"效果层）
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Wider, faint stroke drawn under each red line to give it a glow.
        color = 0x1AFF0000  // 红色，alpha 0x1A（约10%不透明度）
        style = Paint.Style.STROKE
        strokeWidth = 3f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
    }
    
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFF0000.toInt()  // 不透明红色，纯红线
        style = Paint.Style.STROKE
        strokeWidth = 1.2f  // 细红线
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
    }
    
    var palaceRects: List<RectF> = emptyList()
        set(value) {
            field = value
            invalidate()
        }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 「当前显示格子」下标：0=本宫，其余为要连接的宫位
        val surrounded = surroundedDisplayIndices ?: return
        // All twelve rects are needed because obstacles index every cell from 0 to 11; four
        // indices are the self cell plus three targets.
        if (palaceRects.size < 12 || surrounded.size < 4) return

        val rects = palaceRects
        val selfIndex = surrounded[0]
        // Out-of-range self index draws nothing rather than throwing.
        if (selfIndex !in 0..11) return
        val selfRect = rects[selfIndex]

        // 取除本宫外的前3个宫位：仅连本宫与这3宫
        val targetIndices = surrounded.filter { it != selfIndex }.take(3)

        // Targets drop out only if out of range; e.g. surrounded [2, 2, 5, 7, 9] gives targets 5,
        // 7 and 9, each with ten obstacle rects.
        val targets = targetIndices.mapNotNull { dis ->
            if (dis in 0..11) {
                val rect = rects[dis]
                // obstacles：除本宫和被连宫位外的所有其他格子
                val obstacles = (0 until 12).filter { it != selfIndex && it != dis }.map { rects[it] }
                Pair(rect, obstacles)
            } else null
        }
        // 有效宫位不足3个则不绘制连线
        if (targets.size < 3) return

        // 尝试找到三线共用的起点（位于本宫边界上）
        val commonStartPoint = ChartConnectionHelper.getBestCommonStartOnBoundary(selfRect, targets)

        // A null shared point falls back to per-line endpoints.
        if (commonStartPoint != null) {
            // 使用共用起点绘制所有三条线
            targets.forEach { (targetRect, obstacles) ->
                val connRes = ChartConnectionHelper.calculateConnectionFromPoint(commonStartPoint, targetRect, obstacles)
                // A line with no result is skipped; the others still draw.
                if (connRes != null) {
                    val (startX, startY) = connRes.first
                    val (endX, endY) = connRes.second
                    // Glow is drawn first so the opaque line sits on top.
                    canvas.drawLine(startX.toFloat(), startY.toFloat(), endX.toFloat(), endY.toFloat(), glowPaint)
                    canvas.drawLine(startX.toFloat(), startY.toFloat(), endX.toFloat(), endY.toFloat(), linePaint)
                }
            }
        } else {
            // 如果找不到共用起点，退回到独立起点模式（每条线单独计算起点）
            targets.forEach { (targetRect, obstacles) ->
                val connRes = ChartConnectionHelper.calculateConnectionPoints(selfRect, targetRect, obstacles)
                if (connRes != null) {
                    val (startX, startY) = connRes.first
                    val (endX, endY) = connRes.second
                    canvas.drawLine(startX.toFloat(), startY.toFloat(), endX.toFloat(), endY.toFloat(), glowPaint)
                    canvas.drawLine(startX.toFloat(), startY.toFloat(), endX.toFloat(), endY.toFloat(), linePaint)
                }
            }
        }
    }
}
