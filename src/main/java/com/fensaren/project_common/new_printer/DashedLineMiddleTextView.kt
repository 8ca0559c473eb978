/*
 * Draws one line of text centered in the view, with a dashed horizontal line running from each
 * edge to the text at the vertical midpoint. configure sets the dash pattern and measures the
 * text, storing its width and font metrics in fields that onDraw reads to place the text and to
 * leave a gap exactly as wide as the text. configure must run before the view draws as intended.
 */
package com.fensaren.project_common.new_printer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

@SuppressLint("ViewConstructor")
class DashedLineMiddleTextView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, private val middleText:String
) : View(context, attrs, defStyleAttr) {

    private var textWidth = 0f
    private var textHeight = 0f
    private var fontMetrics: Paint.FontMetrics? = null
    private val dashPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private val textPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val linePath = Path()





    /**
     * 使用方法
     * DashedLineMiddleTextView 完整配置示例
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
        // Intervals alternate on and off lengths in pixels, starting with a full dash at phase 0.
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashGap), 0f)
        dashPaint.color = lineColor
        dashPaint.strokeWidth = lineWidth

        // The text size is always 22sp, converted to pixels with the device's scaled density,
        // whatever values are passed to configure.
        textPaint.textSize = spToPx(context, 22f)
        textWidth = textPaint.measureText(middleText)
        fontMetrics = textPaint.fontMetrics
        // ascent is negative, so textHeight is descent minus the ascent's magnitude. With ascent
        // -20 and descent 5 it is -15, which puts onDraw's baseline at height/2 + 7.5 and places
        // the glyph box between height/2 - 12.5 and height/2 + 12.5.
        fontMetrics?.let { textHeight = it.ascent + it.descent }
        invalidate()
    }

    fun spToPx(context: Context, sp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            context.resources.displayMetrics
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 重置路径
        linePath.reset()

        // 绘制居中的文本

        canvas.drawText(
            middleText, (width - textWidth) / 2, height / 2 - textHeight / 2, textPaint
        )

        //   绘制左侧虚线
        linePath.moveTo(0f, height / 2f)
        // The left segment ends where the text starts. With width 400 and textWidth 100 it covers
        // 0 to 150, and the right segment covers 250 to 400.
        linePath.lineTo((width - textWidth) / 2, height / 2f)

        // 绘制右侧虚线
        linePath.moveTo((width + textWidth) / 2, height / 2f)
        linePath.lineTo(width.toFloat(), height / 2f)


        canvas.drawPath(linePath, dashPaint)
    }


}
