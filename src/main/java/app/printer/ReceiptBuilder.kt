/*
 * Builds a printable receipt as a tree of Android views and turns it into a bitmap or printer
 * bytes. Callers append blank lines, dashed lines, rows, column groups and text views to one
 * vertical container, in the order they should print. Rendering measures the container at a fixed
 * pixel width and lays it out. Any column holding wrapped text is then switched to vertical
 * stacking, and the tree is measured and laid out again. The result is drawn into a bitmap, which
 * can be encoded to bytes. The extract and take calls clear the container afterwards, so the same
 * builder can start the next receipt.
 */
package app.printer

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.new_printer.DashedLineMiddleTextView
import com.fensaren.project_common.new_printer.DashedLineView
import com.fensaren.project_common.new_printer.VerticalScaleTextView
import app.printer.tag2.EscPosBitmapEncoder
import app.printer.tag2.paperWidths58mm
import app.printer.tag2.paperWidths80mm

/**
 * paperSizeInput, when non-zero, replaces the table lookup for the dot width, and scale multiplies
 * that width to give the rendering width in pixels.
 */
class ReceiptBuilder (
    paperSizeMM: Int = 80,
    printerResolution: String = "180dpi",
    paperSizeInput: Int = 0,
    scale:Int = 1,
) {
    // 1. 核心环境与尺寸配置
    private val context: Application = Utils.getApp()
    /**
     * Root of the receipt and the only view that is rendered, so anything not added here (directly
     * or through a row) never reaches the bitmap.
     */
    val container: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setBackgroundColor(Color.WHITE)
    }

    /**
     * Zero or negative scale is raised to 1, so every width derived from it stays positive.
     */
    private val scale: Int = scale.coerceAtLeast(1)
    /**
     * A paperSizeMM of 58 reads the 58 mm table, and any other value reads the 80 mm table. A
     * resolution missing from the chosen table falls back to 384 or 576 dots respectively.
     */
    val paperSize: Int = if (paperSizeInput != 0) paperSizeInput else (if (paperSizeMM == 58) paperWidths58mm[printerResolution]?:384 else paperWidths80mm[printerResolution]?:576)
    /**
     * Rendering width in pixels, e.g. 576 dots at scale 2 gives 1152.
     */
    private val paperSizeInt: Int = paperSize * this.scale

    // 2. 资源与字体缓存
    private val normalFont: Typeface = runCatching {
        Typeface.createFromAsset(context.assets, "fonts/Raveo_Regular.otf")
    }.getOrDefault(Typeface.DEFAULT)

    private val boldFont: Typeface = runCatching {
        Typeface.createFromAsset(context.assets, "fonts/Raveo_Bold.otf")
    }.getOrDefault(Typeface.DEFAULT_BOLD)

    /**
     * Scratch rectangle reused by measureTextBoundsWidth, and each call overwrites it.
     */
    private val rect = Rect()

    /**
     * Maps dot width to a size multiplier: 576 gives 576/576*0.75+0.05 = 0.8, and 384 gives
     * 0.5+0.05 = 0.55. The result is clamped to 0.5..1.0 before scale is applied.
     */
    val scaleFactor: Double
        get() {
            val base = (paperSize.toDouble() / 576 * 0.75) + 0.05
            return base.coerceIn(0.5,1.0) * scale
        }

    /**
     * The margin follows the unscaled dot width but is multiplied by scale. For example, 576 dots
     * at scale 1 gives a 15 px margin, so 576-30 = 546.
     */
    val printableWidth: Int
        get() {
            val margin = when {
                this.paperSize <= 400 -> 10 * scale
                this.paperSize <= 600 -> 15 * scale
                else -> 20 * scale
            }
            return paperSizeInt - (margin * 2)
        }

    // 3. 公开构建 API

    /** 添加空白行 */
    fun addBlankLine() {
        // The height shrinks with paper size: 30*0.8 = 24 px at 576 dots and 30*0.55 = 16 px at
        // 384, and is held within 10..30.
        val tv = createTextView(
            text = "",
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = (30 * this.scaleFactor).toInt().coerceIn(10, 30)
        )
        container.addView(tv)
    }

    private val dashedLineMaxHeight = 20
    private val dashedLineMinHeight = 8
    /** 添加虚线 */
    fun addDashedLine() {
        // At 576 dots this gives 20*0.8 = 16 px, and the height always stays between 8 and 20.
        val height = (dashedLineMaxHeight * this.scaleFactor).toInt().coerceIn(dashedLineMinHeight, dashedLineMaxHeight)
        val dashedLineView = DashedLineView(Utils.getApp())
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        dashedLineView.layoutParams = params
        dashedLineView.configure(10f, 5f, Color.BLACK, 2f)
        container.addView(dashedLineView)
    }

    /** 添加虚线文字 */
    fun addDashedTextLine(text: String) {
        // At 576 dots this gives 50*0.8 = 40 px, and the height is kept within 20..50.
        val height = (50 * this.scaleFactor).toInt().coerceIn(20, 50)
        val dashedLineMiddleTextView = DashedLineMiddleTextView(Utils.getApp(), middleText = text)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        dashedLineMiddleTextView.layoutParams = params
        dashedLineMiddleTextView.configure(10f, 5f, Color.BLACK, 2f)
        container.addView(dashedLineMiddleTextView)
    }

    /** 添加标准水平行 */
    fun addRow(width: Int, height: Int): LinearLayout {
        // The row is returned so the caller can fill it after it is already attached to the
        // container.
        val row = createRowLayout(width, height)
        container.addView(row)
        return row
    }

    /**
     * 按照指定比例，创建多列水平布局
     */
    fun createColumns(
        columnCount: Int,
        columnGravityList: List<Number>,
        columnWidthProportionList: List<Number>? = null
    ): List<LinearLayout> {
        val columns = mutableListOf<LinearLayout>()
        // calculate a base unit so proportions map correctly
        val unitWidth = paperSizeInt.toDouble() / 10
        // The number of columns follows the proportion list, not columnCount. A null list or a
        // columnCount of 1 or less yields one full-width column.
        val columnWidthTotalArray: DoubleArray =
            if (columnCount > 1 && columnWidthProportionList != null) {
                columnWidthProportionList.map { ratio ->
                    ratio.toDouble() * unitWidth // width = ratio * unit
                }.toDoubleArray()
            } else {
                // only a single full width column
                doubleArrayOf(paperSizeInt.toDouble())
            }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the receipt and grows to
        // its tallest column.
        val row = addRow(-1, -2)
        for (i in columnWidthTotalArray.indices) {
            val column = createRowLayout(columnWidthTotalArray[i].toInt(), -2)
            // columnGravityList is read by column index and must have at least as many entries as
            // there are columns.
            column.gravity=columnGravityList[i].toInt()
            // This tag is how wrapMultiLineColumns recognises columns during rendering.
            column.tag = "layout_tag_column"
            row.addView(column)
            columns.add(column)
        }
        return columns
    }

    /**
     * 将收据视图渲染为 Bitmap 并编码为字节数组。
     * @return 编码后的字节数组，渲染或编码失败时为 null。
     */
    fun toByteArray(): ByteArray? {
        // 1. 调用私有绘图渲染 (包含 Measure 和 Layout 环节)
        val bitmap = renderContainer() ?: return null
        // 2. 编码打印图片
        val data = EscPosBitmapEncoder.toEscPosBytes(bitmap)
        // Returns null when rendering yields no bitmap.
        return data.toByteArray()
    }

    /**
     * 提取 Bitmap 的 [ByteArray] 数据并清空当前容器。
     */
    fun extractBytes(): ByteArray? {
        val bytes = toByteArray()
        // The container is cleared even when the bytes are null, so a failed render still discards
        // the built content.
        container.removeAllViews() // 清空构建结构
        return bytes
    }

    /** 仅渲染，不清空内部视图容器 */
    fun peekBitmap(): Bitmap? = renderContainer()

    /** 渲染完成后，清空内部构建容器并返回产物 */
    fun takeBitmap(): Bitmap? {
        val bitmap = peekBitmap()
        // 清空视图树
        container.removeAllViews()
        return bitmap
    }

    private fun drawViewToBitmap(view: View): Bitmap? {
        // An empty container measures to zero height, and this guard then returns null instead of
        // creating an invalid bitmap.
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Walks the tree depth first. Tagged columns are checked but not descended into, and any other
     * view group is searched recursively.
     */
    private fun wrapMultiLineColumns(root: ViewGroup) {
        root.children.forEach { child ->
            if (child.tag == "layout_tag_column") {
                val column = child as LinearLayout
                // Every child of a tagged column must be a TextView that has already been laid
                // out, otherwise the cast or the layout access fails.
                val hasMultiLine = column.children
                    .any { (it as TextView).layout.lineCount > 1 }
                if (hasMultiLine) {
                    column.orientation = LinearLayout.VERTICAL
                }
            } else if (child is ViewGroup) {
                wrapMultiLineColumns(child)
            }
        }
    }

    /**
     * Returns the advance width that the text would take in this view's size, typeface and
     * horizontal scale.
     */
    fun measureTextWidth(textView: TextView, text: String): Float {
        val paint = Paint().apply {
            textSize = textView.textSize
            typeface = textView.typeface
            textScaleX = textView.textScaleX
        }
        return paint.measureText(text)
    }

    /**
     * Unlike measureTextWidth, this returns the width of the drawn glyph bounds, which excludes
     * side bearings.
     */
    fun measureTextBoundsWidth(textView: TextView, text: String): Float {
        val paint = Paint().apply {
            textSize = textView.textSize
            typeface = textView.typeface
            textScaleX = textView.textScaleX
        }
        paint.getTextBounds(text, 0, text.length, rect)
        return rect.width().toFloat()
    }

    // 4. UI 组件构造辅助函数
    private fun createRowLayout(width: Int, height: Int): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(width, height)
            setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * The font size is used directly as pixels. Two copies of leadingSpaces are prepended to the
     * text, and a positive centerAlign adds an indent of one tenth of the rendering width.
     */
    fun createTextView(
        text: String,
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        gravity: Int = Gravity.LEFT,
        scaleX: Float = 1f,
        scaleY: Float = 1f,
        isBold: Boolean = false,
        fontSizeRatioOf576dpi: Float = 24f,
        centerAlign: Int = 0,
        leadingSpaces: String = ""
    ): VerticalScaleTextView {
        return VerticalScaleTextView(context).apply {
            typeface = if (isBold) boldFont else normalFont
            layoutParams = LinearLayout.LayoutParams(width, height)
            val baseFs = fontSizeRatioOf576dpi
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX,baseFs)
            // 去除首尾空白
            val cleanText = text.trim()
            // At a rendering width of 576 this gives a 57 px margin. LeadingMarginSpan.Standard
            // applies it to every line, not only the first.
            val centerWidth = if (centerAlign > 0) (paperSizeInt * 0.1f).toInt() else 0
            this.text = if (centerWidth > 0) {
                SpannableString(leadingSpaces+leadingSpaces + cleanText).apply {
                    setSpan(LeadingMarginSpan.Standard(centerWidth), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } else {
                leadingSpaces+leadingSpaces + text
            }
            this.gravity = gravity
            this.textScaleX = scaleX
            this.textScaleY = scaleY
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.WHITE)
        }
    }

    private fun renderContainer(): Bitmap? {
        // The width is forced to the rendering width, while an unspecified height lets the
        // container grow to fit all content.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            paperSizeInt, View.MeasureSpec.EXACTLY
        )
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED
        )
        // 第一次测量和布局，生成各文本的 Layout
        container.measure(widthSpec, heightSpec)
        container.layout(0, 0, paperSizeInt, container.measuredHeight)
        // 含多行文本的列改为竖直排列
        wrapMultiLineColumns(container)
        // 重新测量和布局
        container.measure(widthSpec, heightSpec)
        container.layout(0, 0, paperSizeInt, container.measuredHeight)
        // 转换并返回
        return drawViewToBitmap(container)?.scaleBitmap(paperSizeInt)
    }


    /**
     * 宽度与目标宽度不同时按比例缩放。
     */
    private fun Bitmap.scaleBitmap(targetWidth: Int): Bitmap {
        // The container is laid out at exactly the target width, so normally the bitmap comes back
        // unchanged. Otherwise the height is scaled by the same ratio as the width.
        if (this.width == targetWidth) return this
        val targetHeight = (targetWidth * (this.height.toFloat() / this.width)).toInt()
        val scaled = Bitmap.createScaledBitmap(this, targetWidth, targetHeight, true)
        return scaled
    }
}
