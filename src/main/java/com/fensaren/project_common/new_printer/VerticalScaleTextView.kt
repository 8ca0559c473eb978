/*
 * A TextView that stretches or squashes its text vertically by textScaleY. It scales the canvas in
 * onDraw and the measured height in onMeasure, so layout reserves room for the scaled text.
 */
package com.fensaren.project_common.new_printer

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 打印小票用文字 垂直方向缩放
 */
class VerticalScaleTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ) : AppCompatTextView (context, attrs, defStyleAttr, ) {
    /**
     * Read only during measure and draw. Setting it requests no layout or redraw, so set it before
     * the view is laid out.
     */
    var textScaleY: Float=1.0f
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // 仅垂直缩放（X轴1:1，Y轴缩放factor）
        canvas.scale(1f,textScaleY,0f, 0f) // px, py = 缩放中心基准点坐标
        // 调用父类绘制
        super.onDraw(canvas)
        canvas.restore()
    }

    // onMeasure重写：仅垂直方向缩放（水平原始宽度，垂直缩放尺寸）
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //如果dim不变
        if (textScaleY==1f) return

        val originalWidth = measuredWidth
        val originalHeight = measuredHeight

        // 仅调整高度（垂直放大），宽度保持原始值
        val newWidth = originalWidth
        // Truncates toward zero, so a 33px height at 1.5 becomes 49. Width stays as measured, and
        // heightMeasureSpec is not consulted again.
        val newHeight = (originalHeight * textScaleY).toInt() // 按缩放因子放大高度

        // 设置调整后的尺寸
        setMeasuredDimension(newWidth, newHeight)
    }
}
