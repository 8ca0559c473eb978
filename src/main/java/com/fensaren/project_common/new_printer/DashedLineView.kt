/*
 * Draws one dashed horizontal line across the full width of the view at its vertical midpoint.
 * configure sets the dash pattern, color and stroke width on a shared Paint and then invalidates.
 * onDraw rebuilds the path from the current size on every draw, so the line follows any resize.
 * Until configure runs, the Paint has no path effect and uses its default color and stroke width.
 */
package com.fensaren.project_common.new_printer

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * 虚线绘制组件
 *
 * 功能：
 * - 基于DashPathEffect实现虚线绘制
 * - 可自定义虚线宽度、间距、颜色及线宽属性
 * - 默认居中水平绘制（支持View尺寸动态适应）
 *
 * @param context 上下文环境
 * @param attrs XML属性集
 * @param defStyleAttr 默认样式
 */
class DashedLineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val dashPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }
    private val linePath = Path()


    /**
     * 使用方法
     * DashedLineView 完整配置示例
     * *
     * @param dashWidth 每个虚线段的长度（单位：像素）
     *  示例：20px 表示每次连续绘制20像素的实线
     * @param dashGap   每个虚线之间的间距（单位：像素）
     *  示例：15px 表示每段实线之间间隔15像素
     * @param lineColor 虚线颜色（ARGB格式）
     *  示例：Color.GRAY 或 0xFFCCCCCC
     * @param lineWidth 虚线笔触宽度（单位：像素）
     *  示例：2px 表示较细的虚线，3px 表示较粗的虚线
     */

    fun configure(dashWidth: Float, dashGap: Float, lineColor: Int, lineWidth: Float) {
        // With 20 and 15, a 20px dash is followed by a 15px gap, repeating along the line.
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashGap), 0f)
        dashPaint.color = lineColor
        dashPaint.strokeWidth = lineWidth
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 重置路径
        linePath.reset()

        // 在垂直居中位置水平绘制虚线
        linePath.moveTo(0f, height / 2f)
        // The stroke is centered on this path, so half of lineWidth falls above the midpoint and
        // half below.
        linePath.lineTo(width.toFloat(), height / 2f)
        canvas.drawPath(linePath, dashPaint)
    }
}
