package app.printer.tag2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import androidx.core.view.children

import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.new_printer.DashedLineMiddleTextView
import com.fensaren.project_common.new_printer.DashedLineView
import com.fensaren.project_common.new_printer.VerticalScaleTextView

// 打印内容渲染类
class ReceiptRenderer(
    paperWidth: Int,
    printerResolution: String,
    manuallyPaperWidthPx: Int
) {

    private val context = Utils.getApp()

    // 根布局 减少视图全局层次，使用一个布局作为基础
    val root: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = android.view.ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setBackgroundColor(Color.WHITE)
    }

    // 计算打印机纸张实际像素宽度
    private val paperWidthPx: Int = if (manuallyPaperWidthPx == 0) {
        // 如果用户未手动配置打印纸张尺寸，根据纸张宽度和分辨率返回具体数字
        if (paperWidth == 58) {
            paperWidths58mm[printerResolution] ?: 384
        } else {
            paperWidths80mm[printerResolution] ?: 576
        }
    } else manuallyPaperWidthPx

    // 创建Typeface (字体)
    private val regularTypeface: Typeface =
        Typeface.createFromAsset(context.assets, "fonts/Raveo_Regular.otf")
    private val boldTypeface: Typeface =
        Typeface.createFromAsset(context.assets, "fonts/Raveo_Bold.otf")


    // Cache the paper width to avoid re-calculation
    private var cachedPaperWidth: Int = 0

    // Reusable Paint and Rect objects
    private val paint = Paint()
    private val textBounds = android.graphics.Rect()

    /**
     * Method to add a blank row with a height of 30px
     */
    fun addEmptyLine() {
        // The empty text view only contributes its 30 px height.
        val emptyLine = createTextView(
            text = "",
            width = LinearLayout.LayoutParams.MATCH_PARENT,
            height = 30
        )
        root.addView(emptyLine)
    }

    /**
     * Add a row with dashed line to divide up sections
     */
    fun addDashedLine() {
        val dashedLine = DashedLineView(Utils.getApp())
        dashedLine.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            20
        )
        dashedLine.configure(10f, 5f, Color.BLACK, 2f)
        root.addView(dashedLine)
    }

    /**
     * Add a row with dashed line and with a text in the middle
     * This method is used to divide up sections, for columns layout, check addColumns method below
     */
    fun addDashedLineWithText(text: String) {
        val dashedLine = DashedLineMiddleTextView(
            Utils.getApp(),
            middleText = text,
        )
        dashedLine.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            50
        )
        dashedLine.configure(10f, 5f, Color.BLACK, 2f)
        root.addView(dashedLine)
    }

    /**
     * Add a single row directly to the root layout
     * @see addColumns
     */
    fun addRow(
        width: Int,
        height: Int
    ): LinearLayout {
        val row = createRow(width, height)
        root.addView(row)
        return row
    }

    /**
     * @param totalColumn Total Column Number
     * @param columnGravityList See column gravity constants in Gravity class
     * @param averageContentList Width of each column in tenths of the paper width
     * Each row is divided into 10 cells
     *
     */
    fun addColumns(
        totalColumn: Int,
        columnGravityList: List<Int>,
        averageContentList: List<Double>? = null
    ): List<LinearLayout> {
        val list = arrayListOf<LinearLayout>()
        // One unit is a tenth of the paper width. For example, 576 px with weights [6, 4] gives
        // 345.6 and 230.4, truncated to 345 and 230 px.
        val eachColumnWidth = (paperWidthPx / 10.00)
        val columnWidthArrayList: DoubleArray


        // Only needed if more than one column and the averageContentList is not null
        if (totalColumn > 1 && averageContentList != null) {
            columnWidthArrayList = averageContentList.map { it * eachColumnWidth }.toDoubleArray()
        } else {
            columnWidthArrayList = doubleArrayOf(paperWidthPx.toDouble())
        }

        val mainColumn = addRow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // columnGravityList needs at least as many entries as there are columns, or indexing
        // throws.
        for (i in columnWidthArrayList.indices) {
            val column = createRow(
                width = columnWidthArrayList[i].toInt(),
                height = LinearLayout.LayoutParams.WRAP_CONTENT

            )
            column.gravity = columnGravityList[i]
            // This tag is how adjustColumnOrientations finds columns.
            column.tag = "layout_tag_column"
            mainColumn.addView(column)
            list.add(column)
        }
        return list
    }

    /**
     * This function renders the receipt contents into a ByteArray using ESC/POS command
     */
    fun renderBytes(): ByteArray? {
        // Unspecified specs measure content at its natural size; scaleBitmap then fits the result
        // to the paper width.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        root.measure(widthSpec, heightSpec)
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)

        // Adjust column orientation based on content
        adjustColumnOrientations(root) // Only check column.children whose tag = layout_tag_column;

        // Remeasure and re-layout the root after adjusting column orientation
        root.measure(widthSpec, heightSpec)
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        // Null when the root has zero size, for example when no rows were added.
        val bitmap = viewToBitmap(root) ?: return null
        val scaledBitmap = scaleBitmap(bitmap, paperWidthPx)
        return EscPosBitmapEncoder.toEscPosBytes(scaledBitmap).toByteArray()

    }

    fun renderBytesAndClear(): ByteArray? {
        val printBytes = renderBytes()
        // Clear the reciept view
        root.removeAllViews()
        return printBytes
    }

    fun renderBitmap(): Bitmap? {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        root.measure(widthSpec, heightSpec)
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)

        // Adjust column orientation based on content
        adjustColumnOrientations(root) // Only check column.children whose tag = layout_tag_column;
        // Remeasure and re-layout the root after adjusting column orientation
        root.measure(widthSpec, heightSpec)
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        val bitmap = viewToBitmap(root) ?: return null
        val scaledBitmap = scaleBitmap(bitmap, paperWidthPx)
        return scaledBitmap
    }

    fun renderBitmapAndClear(): Bitmap? {
        val bitmap = renderBitmap()
        root.removeAllViews()
        return bitmap
    }

    // Convert the view to a bitmap
    private fun viewToBitmap(view: View): Bitmap? {
        // createBitmap rejects zero dimensions, so empty views return null instead.
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    // Get paper width in pixels for the paper size and resolution, cached after the first call

    private fun getPaperWidthPx(paperWidth: Int, printerResolution: String): Int {
        if (cachedPaperWidth == 0) {
            cachedPaperWidth = if (paperWidth == 58) {
                paperWidths58mm[printerResolution] ?: 384
            } else {
                paperWidths80mm[printerResolution] ?: 576
            }
        }
        return cachedPaperWidth
    }

    // Adjust column orientation based on content
    private fun adjustColumnOrientations(group: ViewGroup) {
        group.children.forEach { child ->
            if (child.tag == "layout_tag_column") {
                child as LinearLayout
                // Every child of a tagged column must be a TextView, or the cast throws. If any
                // text wraps, the children are stacked vertically.
                val isOverFlow = child.children.any { (it as TextView).layout.lineCount > 1 }
                if (isOverFlow) {
                    child.orientation = LinearLayout.VERTICAL
                }
            } else if (child is ViewGroup) {
                adjustColumnOrientations(child)
            }
        }
    }

    private fun measureTextWidth(textView: TextView, text: String): Float {
        paint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds.width().toFloat()
    }

    private fun createRow(width: Int, height: Int): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = android.view.ViewGroup.LayoutParams(
                width, height
            )
            setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Text size is set in px, so output does not depend on the device font scale.
     */
    private fun createTextView(
        text: String,
        width: Int = LinearLayout.LayoutParams.WRAP_CONTENT,
        height: Int = LinearLayout.LayoutParams.WRAP_CONTENT,
        gravity: Int = Gravity.LEFT,
        textScaleX: Float = 1f,
        textScaleY: Float = 1f,
        bold: Boolean = false,
        textSize: Float = 24f,
    ): VerticalScaleTextView {
        return VerticalScaleTextView(context).apply {
            typeface = if (bold) boldTypeface else regularTypeface
            layoutParams = LinearLayout.LayoutParams(
                width, height
            )
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            setGravity(gravity)
            this.textScaleX = textScaleX
            this.textScaleY = textScaleY
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.WHITE)
        }
    }

    fun scaleBitmap(bitmap: Bitmap, targetWidth: Int): Bitmap {
        // Keeps the aspect ratio; for example, 800x1200 scaled to 576 gives a height of 864.
        val aspectRatio = bitmap.height.toFloat() / bitmap.width.toFloat()
        val targetHeight = (targetWidth * aspectRatio).toInt()
        return bitmap.scale(targetWidth, targetHeight)
    }

}
