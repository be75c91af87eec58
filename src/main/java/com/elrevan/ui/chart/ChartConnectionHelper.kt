/*
 * Chooses line endpoints between chart cells given as RectF boxes. Each box offers eight candidate
 * points: its corners and edge midpoints. A candidate segment is scored by how many other boxes it
 * crosses, how many it passes close to, its length and an optional corner bonus, and the lowest
 * score wins. calculateConnectionPoints searches every start and end pair between two boxes.
 * getBestCommonStartOnBoundary instead picks one shared start on the center box for several
 * targets, and calculateConnectionFromPoint then picks each target's end from that start. Nothing
 * is stored between calls.
 */
package com.elrevan.ui.chart

import android.graphics.RectF
import kotlin.math.sqrt

/**
 * 宫位连线辅助类
 * 计算每个宫格的8个端点（4个角点 + 4个边中点）到目标宫格的8个端点的连线
 * 过滤掉经过其他四柱宫格的连线
 */
object ChartConnectionHelper {

    /**
     * Bounds, in the rects' own units, on how close a segment may pass another box before it
     * counts as near.
     */
    private const val MIN_NEAR = 5f
    private const val MAX_NEAR = 14f

    /** 按格子短边比例取值，限制在 MIN_NEAR..MAX_NEAR 之间 */
    private fun nearBoundaryThreshold(r: RectF): Float {
        val shortSide = minOf(r.width(), r.height())
        // A 200×150 box gives 150×0.08 = 12. A 50-wide box gives 4, which is raised to 5. A
        // 300×200 box gives 16, which is cut to 14.
        return (shortSide * 0.08f).coerceIn(MIN_NEAR, MAX_NEAR)
    }

    /**
     * 获取矩形的8个端点的坐标（4个角点 + 4个边中点）
     * @param r 矩形区域
     * @return 8个端点坐标列表：[左上角, 上中点, 右上角, 右中点, 右下角, 下中点, 左下角, 左中点]
     */
    private fun rectToPoints(r: RectF): List<Pair<Pair<Float, Float>, Boolean>> {
        val left = r.left
        val top = r.top
        val right = r.right
        val bottom = r.bottom
        val centerX = (left + right) / 2
        val centerY = (top + bottom) / 2
        // The Boolean marks a corner, which the scorers can reward. The order is fixed, so on
        // equal scores the earlier point wins.
        return listOf(
            Pair(left to top, true),   // 左上角
            Pair(centerX to top, false), // 上中点
            Pair(right to top, true),  // 右上角
            Pair(right to centerY, false), // 右中点
            Pair(right to bottom, true), // 右下角
            Pair(centerX to bottom, false), // 下中点
            Pair(left to bottom, true), // 左下角
            Pair(left to centerY, false) // 左中点
        )
    }



    /**
     * 检查线段是否与矩形相交（线段穿过矩形区域，而不仅仅是边界）
     * @param x1 线段起点x
     * @param y1 线段起点y
     * @param x2 线段终点x
     * @param y2 线段终点y
     * @param r 矩形区域
     * @return true表示线段穿过矩形内部
     */
    fun lineIntersectsRect(x1: Float, y1: Float, x2: Float, y2: Float, r: RectF): Boolean {
        val left = r.left
        val top = r.top
        val right = r.right
        val bottom = r.bottom

        // 如果线段完全在矩形内部，不算穿过（起点和终点都在矩形内）
        val startInside = x1 >= left && x1 <= right && y1 >= top && y1 <= bottom
        val endInside = x2 >= left && x2 <= right && y2 >= top && y2 <= bottom
        // Edges count as inside, so a segment lying within the box or along its border never
        // counts as crossing from this test alone.
        if (startInside && endInside) {
            return false // 完全在矩形内部，不算穿过
        }

        // 检查线段是否与矩形的四条边相交
        val dx = x2 - x1
        val dy = y2 - y1

        // 与左边界相交（x = left）
        if (dx != 0f) {
            val t1 = (left - x1) / dx
            // The strict bounds exclude t = 0 and t = 1, so touching an edge only at an end of the
            // segment is not a hit.
            if (t1 > 0 && t1 < 1) { // 交点在线段内部
                val y = y1 + t1 * dy
                if (y >= top && y <= bottom) return true
            }
            // 与右边界相交（x = right）
            val t2 = (right - x1) / dx
            if (t2 > 0 && t2 < 1) { // 交点在线段内部
                val y = y1 + t2 * dy
                if (y >= top && y <= bottom) return true
            }
        }

        // 与上边界相交（y = top）
        if (dy != 0f) {
            val t3 = (top - y1) / dy
            if (t3 > 0 && t3 < 1) { // 交点在线段内部
                val x = x1 + t3 * dx
                if (x >= left && x <= right) return true
            }
            // 与下边界相交（y = bottom）
            val t4 = (bottom - y1) / dy
            if (t4 > 0 && t4 < 1) { // 交点在线段内部
                val x = x1 + t4 * dx
                if (x >= left && x <= right) return true
            }
        }

        return false
    }

    /** 点 (px,py) 到线段 (x1,y1)-(x2,y2) 的距离 */
    private fun pointToLineDistance(px: Float, py: Float, x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        val lenSq = dx * dx + dy * dy
        // t is the point's projection onto the segment as a fraction of its length. A zero-length
        // segment forces t = -1, so the distance falls back to the start point.
        val t = if (lenSq == 0f) -1f else ((px - x1) * dx + (py - y1) * dy) / lenSq
        // Clamping to the nearer end when t falls outside 0..1 gives the distance to the segment,
        // not to the infinite line.
        val (nx, ny) = when {
            t < 0f -> x1 to y1
            t > 1f -> x2 to y2
            else -> (x1 + t * dx) to (y1 + t * dy)
        }
        val ddx = px - nx
        val ddy = py - ny
        return sqrt(ddx * ddx + ddy * ddy)
    }

    /** 矩形四个角点到线段的最小距离（用于判定连线是否贴近其他宫格） */
    private fun lineToRectMinDistance(x1: Float, y1: Float, x2: Float, y2: Float, r: RectF): Float {
        // Only the box's corners are measured, each twice because neighbouring sides share it.
        // Points along an edge between corners are not sampled.
        val sides = listOf(
            (r.left to r.top) to (r.right to r.top),
            (r.right to r.top) to (r.right to r.bottom),
            (r.right to r.bottom) to (r.left to r.bottom),
            (r.left to r.bottom) to (r.left to r.top)
        )
        var minD = Float.MAX_VALUE
        for ((a, b) in sides) {
            minD = minOf(
                minD,
                pointToLineDistance(a.first, a.second, x1, y1, x2, y2),
                pointToLineDistance(b.first, b.second, x1, y1, x2, y2)
            )
        }
        return minD
    }

    /**
     * For a fixed start, returns the target point with the lowest score together with that score.
     * Only the target's corner flag can earn a bonus here.
     */
    private fun scoreSegmentFromPoint(
        startPoint: Pair<Float, Float>,
        targetRect: RectF,
        otherRects: List<RectF>,
        preferVertex: Boolean
    ): Pair<Pair<Float, Float>?, Float> {
        val (sx, sy) = startPoint
        var bestPoint: Pair<Float, Float>? = null
        var bestScore = Float.MAX_VALUE
        for ((pt, isVertex) in rectToPoints(targetRect)) {
            val (tx, ty) = pt
            val crossCount = otherRects.count { lineIntersectsRect(sx, sy, tx, ty, it) }
            val nearCount = otherRects.count { other ->
                lineToRectMinDistance(sx, sy, tx, ty, other) < nearBoundaryThreshold(targetRect)
            }
            val dist = sqrt((tx - sx) * (tx - sx) + (ty - sy) * (ty - sy))
            // The weights rank crossings first, then near passes, then length. Crossing one box at
            // length 50 scores 1050, while a clear path near one box at length 300 scores 400 and
            // wins.
            val score = crossCount * 1000f + nearCount * 100f + dist +
                if (preferVertex && isVertex) -10f else 0f
            // A strict < keeps the first of equal scores, in rectToPoints order.
            if (score < bestScore) { bestScore = score; bestPoint = pt }
        }
        return bestPoint to bestScore
    }

    /**
     * 为「中心宫位」选出一个连线起点，使该起点到各目标宫位端点的总得分最优（公用线）。
     * 在 8 个候选点上取点，对所有 (起点, 目标宫位) 算最优分、求和，返回总分最低的起点。
     */
    fun getBestCommonStartOnBoundary(
        centerRect: RectF,
        targetInfos: List<Pair<RectF, List<RectF>>>,
        preferVertex: Boolean = true
    ): Pair<Float, Float>? {
        var bestStartPoint: Pair<Float, Float>? = null
        var bestTotal = Float.MAX_VALUE
        // Each of the center's eight points is tried as the shared start, summing the best score
        // for every target. The lowest total wins, and the start's own corner flag is ignored.
        for ((pt, _) in rectToPoints(centerRect)) {
            var total = 0f
            for ((targetRect, otherRects) in targetInfos) {
                val (_, score) = scoreSegmentFromPoint(pt, targetRect, otherRects, preferVertex)
                total += score
            }
            if (total < bestTotal) {
                bestTotal = total
                bestStartPoint = pt
            }
        }
        return bestStartPoint
    }

    /**
     * 已知中心宫位上的连线起点，为该起点到某目标宫位选最优终点（公用线终点）。
     */
    fun calculateConnectionFromPoint(
        startPoint: Pair<Float, Float>,
        targetRect: RectF,
        otherRects: List<RectF>,
        preferVertex: Boolean = true
    ): Pair<Pair<Float, Float>, Pair<Float, Float>>? {
        val (bestEnd, _) = scoreSegmentFromPoint(startPoint, targetRect, otherRects, preferVertex)
        // Null only when no target point scored below Float.MAX_VALUE.
        return bestEnd?.let { startPoint to it }
    }

    /**
     * 计算中心宫格与目标宫格之间的最优连线
     * @param centerRect 中心宫格区域
     * @param targetRect 目标宫格区域
     * @param otherRects 其他四柱宫格区域列表（用于过滤经过其他四柱的连线）
     * @param preferVertex 为 true 时：同条件下优先顶点（角点扣分）
     * @return 最优连线的起点和终点坐标，如果没有可用连线则返回null
     */
    fun calculateConnectionPoints(
        centerRect: RectF,
        targetRect: RectF,
        otherRects: List<RectF>,
        preferVertex: Boolean = true
    ): Pair<Pair<Float, Float>, Pair<Float, Float>>? {
        val centerPoints = rectToPoints(centerRect)
        val targetPoints = rectToPoints(targetRect)

        var bestConnection: Pair<Pair<Float, Float>, Pair<Float, Float>>? = null
        var bestScore = Float.MAX_VALUE

        // An exhaustive 8 × 8 search covers 64 segments, each checked against every rect in
        // otherRects.
        for ((centerPt, centerIsVertex) in centerPoints) {
            for ((targetPt, targetIsVertex) in targetPoints) {
                val startX = centerPt.first
                val startY = centerPt.second
                val endX = targetPt.first
                val endY = targetPt.second

                // 优先不穿过其他宫格（crossCount），再少贴近其他宫格（nearCount），再最短
                val crossCount = otherRects.count { lineIntersectsRect(startX, startY, endX, endY, it) }
                val nearCount = otherRects.count { other ->
                    lineToRectMinDistance(startX, startY, endX, endY, other) < nearBoundaryThreshold(centerRect)
                }
                val dist = sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY))
                // Up to -20 when both ends are corners. A corner-to-corner line therefore still
                // wins over a midpoint-to-midpoint line that is less than 20 units shorter.
                val vertexPenalty = if (preferVertex) {
                    (if (centerIsVertex) -10f else 0f) + (if (targetIsVertex) -10f else 0f)
                } else 0f
                val score = crossCount * 1000f + nearCount * 100f + dist + vertexPenalty
                if (score < bestScore) {
                    bestScore = score
                    bestConnection = (centerPt to targetPt)
                }
            }
        }
        return bestConnection
    }
}
