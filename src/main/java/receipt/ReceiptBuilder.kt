/*
 * Turns a list of CommonPrintModel entries into receipt output, either as a StarXpand command
 * builder or as one concatenated byte array. Test and Tests rows are laid out as views inside the
 * app.printer.ReceiptBuilder renderer and are turned into output only when an image, QR code, cut,
 * colour change or the end of the list forces it, so output order follows model order. Tests rows
 * become weighted columns whose weights come from measured text widths. Rows with the same column
 * count above two share weights taken from their widest cells. In the command path, red content is
 * wrapped in raw sequences, and bitmaps are cropped of blank rows before printing.
 */
package receipt

import android.graphics.Bitmap
import android.graphics.Paint
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import com.fensaren.data.printer.common_template.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.project_common.new_printer.VerticalScaleTextView
import com.starmicronics.stario10.starxpandcommand.printer.Alignment
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeLevel
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeModel
import com.starmicronics.stario10.starxpandcommand.DocumentBuilder
import com.starmicronics.stario10.starxpandcommand.PrinterBuilder
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandBuilder
import com.starmicronics.stario10.starxpandcommand.printer.ImageParameter
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter
import printing.codec.PrinterCommands
import setShopOperateSetting.PrintContentUtils
import util.ByteArrayUtils

/**
 * Holds no mutable state of its own: every field is a fixed byte list or constant, and all
 * per-receipt state lives in locals of buildCommands and buildBytes.
 */
object ReceiptBuilder {
    // Raw sequences sent before and after content printed in red
    private val setupSequence = listOf(0x1B.toByte(), 0x1E.toByte(), 0x43.toByte(), 0x01.toByte())
    private val enableSequence = listOf(0x1B.toByte(), 0x34.toByte())
    private val disableSequence = listOf(0x1B.toByte(), 0x35.toByte())
    private val resetSequence = listOf(0x1B.toByte(), 0x1E.toByte(), 0x43.toByte(), 0x30.toByte())
    /**
     * The disable sequence followed by the reset sequence. It is sent at the start of
     * buildCommands, after every red command, and again at the end if any red command was written.
     */
    private val allSequences = disableSequence + resetSequence
    /**
     * Blank pixel rows kept above the first ink row when appendBitmap crops a rendered bitmap.
     */
    private const val pixelMargin = 8

    /**
     * Walks the models in order and returns the filled builder. The caller is left to send it;
     * nothing is printed here.
     */
    fun buildCommands(
        models: List<CommonPrintModel>,
        printerWidth: Int,
        rtl: Boolean,
        printerResolution: String,
        descriptionCount: Int
    ): StarXpandCommandBuilder {
        // useRed is the colour of the rows currently queued in the renderer. containsBitmap
        // becomes true once appendPrintCommand writes a red command, and it stays true from then
        // on.
        val commandBuilder = StarXpandCommandBuilder()
        var useRed = false
        var containsBitmap = false

        // Sends the disable-and-reset sequence before any content.
        commandBuilder.addDocument(DocumentBuilder().addRaw(allSequences))

        val renderer = app.printer.ReceiptBuilder(printerWidth, printerResolution, descriptionCount, 3)
        // Bitmaps passed to appendBitmap are capped at this width in dots.
        val maxImageWidth = renderer.paperSize
        // One empty text view is reused for every width measurement below, so measurements never
        // add views to the layout.
        val measuringView = renderer.createTextView("")

        val expandedModels = models.map { model ->
            model to model.models.joinToString { trimModelContent(it) }
        }
        // Collects the Tests rows with more than two columns and groups them by column count. Rows
        // with, say, four columns then share one set of column weights.
        val testsGroups = expandedModels
            .filter { (model, _) -> model.type == CommonPrintType.Tests && model.models.size > 2 }
            .map { it.first }
            .groupBy { it.models.size }
        // For each column count, keeps the widest text in each column across all rows in that
        // group (see computeColumnWidths).
        val columnWidthsCache = testsGroups.mapValuesTo(ArrayMap<Int, List<String>>()) { (_, group) ->
            computeColumnWidths(group, renderer, measuringView)
        }

        // Renders the pending text rows into a bitmap and appends it
        fun flushPending() {
            // Nothing is queued, so no empty image is emitted.
            if (renderer.container.childCount == 0) return
            // A null bitmap from the renderer means nothing is appended.
            val bmp = renderer.takeBitmap() ?: return
            containsBitmap = appendBitmap(commandBuilder, bmp, useRed, containsBitmap, maxImageWidth)
        }

        models.forEach { model ->
            if (model.printRed != useRed) {
                // The queued rows are one bitmap printed in a single colour, so they must be
                // flushed in the old colour before the new one applies.
                flushPending()
                useRed = model.printRed
            }

            when (model.type) {
                CommonPrintType.Test -> {
                    // The text is trimmed before the checks, so surrounding whitespace never
                    // decides the case.
                    val text = model.content.trim()
                    // Blank text gives a blank line. A single line holding a run of dashes gives a
                    // dashed rule. Several lines with dashes are drawn with addDashedTextLine
                    // after every '-' is removed. Anything else becomes one full-width column.
                    if (text.isBlank()) {
                        renderer.addBlankLine()
                    } else if (text.contains("---------") && text.lines().size == 1) {
                        renderer.addDashedLine()
                    } else if (text.contains("---------") && text.lines().size != 1) {
                        renderer.addDashedTextLine(text.replace("-", ""))
                    } else {
                        val linearLayout = renderer.createColumns(
                            1,
                            listOf(if (rtl) gravityEnd(model) else gravityStart(model))
                        ).first() as LinearLayout
                        addTextLines(renderer, linearLayout, text, model, rtl, renderer.scaleFactor)
                    }
                }

                CommonPrintType.Tests -> {
                    // The reference width is the width of all cells joined with ", ". Each
                    // column's weight is its own width as a share of this, scaled to 10. Because
                    // of the separators, the weights usually sum to a little under 10.
                    val fixedWidth = when {
                        model.models.size > 2 -> {
                            // A missing cache entry falls back to an empty list, which sends the
                            // code to the branch that measures this row's own cells.
                            val cached = columnWidthsCache[model.models.size] ?: mutableListOf()
                            if (cached.isNotEmpty()) {
                                renderer.measureTextBoundsWidth(
                                    measuringView,
                                    cached.joinToString { trimStringText(it) }
                                )
                            } else {
                                renderer.measureTextBoundsWidth(
                                    measuringView,
                                    model.models.joinToString { trimModelContentForTests(it) }
                                )
                            }
                        }

                        else -> renderer.measureTextBoundsWidth(measuringView, model.models.joinToString { trimModelContentForTestsRow(it) })
                    }
                    // Example: cells measuring 60 and 30 against a joined width of 100 give
                    // weights 6.0 and 3.0.
                    val weights = when {
                        model.models.size > 2 -> {
                            val cached = columnWidthsCache[model.models.size] ?: mutableListOf()
                            if (cached.isNotEmpty()) {
                                // The cached widest texts are measured instead of this row's
                                // cells, so every row with this column count gets the same column
                                // widths.
                                cached.map { text ->
                                    val t = text.trim()
                                    t to (renderer.measureTextBoundsWidth(measuringView, t) / fixedWidth) * 10
                                }
                            } else {
                                model.models.map { subModel ->
                                    val t = expandArabicText(subModel.content, subModel)
                                    t to (renderer.measureTextBoundsWidth(measuringView, t) / fixedWidth) * 10
                                }
                            }
                        }

                        else -> model.models.map { subModel ->
                            val t = expandArabicText(subModel.content, subModel)
                            t to (renderer.measureTextBoundsWidth(measuringView, t) / fixedWidth) * 10
                        }
                    }.map { it.second.toDouble() }.toMutableList()

                    // Make the weights add up to 10
                    if (weights.isNotEmpty()) {
                        // The shortfall goes to the last column, or to the first when rtl. Weights
                        // 6.0 and 3.0 sum to 9.0, so without rtl they become 6.0 and 4.0.
                        val sum = weights.reduce { acc, d -> acc + d }
                        val invertIndex = if (rtl) 0 else weights.size - 1
                        weights[invertIndex] += 10 - sum
                    }
                    // The sum after normalising, remembered so that any width added by the minimum
                    // check below can be taken back.
                    val weightsum = weights.sum()

                    // Only rows with one or two columns have their weights raised to at least 1.0.
                    if (weights.size <= 2) {
                        weights.indices.forEach { index ->
                            if (weights[index] < 1) {
                                weights[index] = 1.0
                            }
                        }
                    }
                    // Take the width added to narrow columns from the widest one
                    val differenceResult = weights.sum() - weightsum
                    // Example: 0.4 and 9.6 become 1.0 and 9.6. The extra 0.6 is taken from the
                    // widest column, giving 1.0 and 9.0.
                    if (differenceResult != 0.0) {
                        val resultSumm = weights.max()
                        val findIndex = weights.indexOf(resultSumm)
                        weights[findIndex] -= differenceResult
                    }

                    // When rtl, the weight list is reversed so that the first model column ends up
                    // rightmost.
                    val layoutList = renderer.createColumns(
                        model.models.size,
                        model.models
                            .map { gravityStart(it) },
                        columnWidthProportionList = if (rtl) weights.reversed() else weights
                    )

                    // When rtl, the sub model at index i goes into layout slot size-1-i, matching
                    // the reversed weights.
                    model.models.forEachIndexed { index, subModel ->
                        val subText = subModel.content.trim()
                        // A blank cell adds no view, and its column stays empty but keeps its
                        // width.
                        if (subText.isBlank()) return@forEachIndexed
                        addTextLines(
                            renderer,
                            layoutList[if (rtl) model.models.size - 1 - index else index] as LinearLayout,
                            subText,
                            subModel,
                            rtl,
                            renderer.scaleFactor
                        )
                    }
                }

                CommonPrintType.Image -> {
                    // Queued text is flushed first so that it prints above the image.
                    flushPending()

                    // Ensure the alignment is set as desired
                    when (model.align) {
                        "center" -> commandBuilder.addDocument(DocumentBuilder().addPrinter(PrinterBuilder().styleAlignment(Alignment.Center)))
                        "right" -> commandBuilder.addDocument(DocumentBuilder().addPrinter(PrinterBuilder().styleAlignment(Alignment.Right)))
                        else -> commandBuilder.addDocument(DocumentBuilder().addPrinter(PrinterBuilder().styleAlignment(Alignment.Left)))
                    }
                    // When no bitmap comes back for the model, only the alignment command is
                    // written for it.
                    PrintContentUtils.imageBitmap(model)?.let { bmp ->
                        containsBitmap = appendBitmap(commandBuilder, bmp, useRed, containsBitmap, maxImageWidth)
                    }
                }

                CommonPrintType.QRCode -> {
                    // Flushed for the same reason as for images: the text queued before the QR
                    // code must print before it.
                    flushPending()

                    // Ensure the alignment is set as desired
                    when (model.align) {
                        "center" -> commandBuilder.addDocument(DocumentBuilder().addPrinter(PrinterBuilder().styleAlignment(Alignment.Center)))
                        "right" -> commandBuilder.addDocument(DocumentBuilder().addPrinter(PrinterBuilder().styleAlignment(Alignment.Right)))
                        else -> commandBuilder.addDocument(DocumentBuilder().addPrinter(PrinterBuilder().styleAlignment(Alignment.Left)))
                    }

                    // The cell size depends only on whether printerWidth equals 80. The return
                    // value keeps containsBitmap up to date when the code is red.
                    containsBitmap = appendPrintCommand(
                        commandBuilder, useRed, containsBitmap,
                        PrinterBuilder()
                            .actionPrintQRCode(
                                QRCodeParameter(model.content)
                                    .setModel(QRCodeModel.Model2)
                                    .setCellSize(if (printerWidth == 80) 18 else 12)
                                    .setLevel(QRCodeLevel.M)
                            )
                    )
                }

                CommonPrintType.Cut -> {
                    // Queued text is flushed so that it lands before the partial cut.
                    flushPending()
                    commandBuilder.addDocument(DocumentBuilder().addPrinter(PrinterBuilder().actionCut(CutType.Partial)))
                }
            }
        }

        // Rows left after the last model are output here.
        flushPending()

        // Reset the mode after bitmap output
        if (containsBitmap) {
            // Written only when at least one red command was sent, repeating the same sequence
            // used at the start.
            commandBuilder.addDocument(DocumentBuilder().addRaw(allSequences))
        }

        return commandBuilder
    }

    /**
     * Same model walk as buildCommands, but produces raw bytes and tracks no colour. The parts are
     * gathered in order and joined once at the end.
     */
    fun buildBytes(
        models: List<CommonPrintModel>,
        printerWidth: Int = 80,
        rtl: Boolean = false,
        printerResolution: String = "",
        descriptionCount: Int = 0
    ): ByteArray {
        val byteArrays = mutableListOf<ByteArray>()
        val renderer = app.printer.ReceiptBuilder(printerWidth, printerResolution, descriptionCount)
        val measuringView = renderer.createTextView("")

        val expandedModels = models.map { model ->
            model to model.models.joinToString { trimModelContentForImage(it) }
        }
        val testsGroups = expandedModels
            .filter { (model, _) -> model.type == CommonPrintType.Tests && model.models.size > 2 }
            .map { it.first }
            .groupBy { it.models.size }
        val columnWidthsCache = testsGroups.mapValuesTo(ArrayMap<Int, List<String>>()) { (_, group) ->
            computeColumnWidths(group, renderer, measuringView)
        }

        models.forEach {
            when (it.type) {
                CommonPrintType.Test -> {
                    // Unlike buildCommands, the text is trimmed only when graphContentTrim is set,
                    // so leading spaces can survive into the blank and dash checks.
                    val text = if (it.graphContentTrim) it.content.trim() else it.content
                    if (text.isBlank()) {
                        renderer.addBlankLine()
                    } else if (text.contains("---------") && text.lines().size == 1) {
                        renderer.addDashedLine()
                    } else if (text.contains("---------") && text.lines().size != 1) {
                        renderer.addDashedTextLine(text.replace("-", ""))
                    } else {
                        val linearLayout = renderer.createColumns(
                            1,
                            listOf(if (rtl) gravityEnd(it) else gravityStart(it))
                        ).first() as LinearLayout
                        addTextLines(renderer, linearLayout, text, it, rtl, renderer.scaleFactor)
                    }
                }

                CommonPrintType.Tests -> {
                    // The reference width is built the same way as in buildCommands.
                    val fixedWidth = when {
                        it.models.size > 2 -> {
                            val cached = columnWidthsCache[it.models.size] ?: mutableListOf()
                            if (cached.isNotEmpty()) {
                                renderer.measureTextBoundsWidth(
                                    measuringView,
                                    cached.joinToString { text -> trimStringText(text) }
                                )
                            } else {
                                renderer.measureTextBoundsWidth(
                                    measuringView,
                                    it.models.joinToString { sub -> trimModelContentForCell(sub) }
                                )
                            }
                        }

                        else -> renderer.measureTextBoundsWidth(measuringView, it.models.joinToString { sub -> trimModelContentForGraph(sub) })
                    }
                    // For two-column-or-fewer rows, a graphContentNoWrap cell is measured by its
                    // plain text width against the printable width, plus 0.5. Example: 120 of 480
                    // dots gives 2.5 + 0.5 = 3.0.
                    val weights = when {
                        it.models.size > 2 -> {
                            val cached = columnWidthsCache[it.models.size] ?: mutableListOf()
                            if (cached.isNotEmpty()) {
                                cached.map { text ->
                                    val t = text.trim()
                                    t to (renderer.measureTextBoundsWidth(measuringView, t) / fixedWidth) * 10
                                }
                            } else {
                                it.models.map { model ->
                                    val t = expandArabicText(model.content, model)
                                    t to (renderer.measureTextBoundsWidth(measuringView, t) / fixedWidth) * 10
                                }
                            }
                        }

                        else -> it.models.map { model ->
                            val t = expandArabicText(model.content, model)
                            val base = (if (model.graphContentNoWrap) renderer.measureTextWidth(measuringView, t) else renderer.measureTextBoundsWidth(measuringView, t)) /
                                (if (model.graphContentNoWrap) renderer.printableWidth.toFloat() else fixedWidth) * 10
                            t to (if (model.graphContentNoWrap) base + 0.5f else base)
                        }
                    }.map { it.second.toDouble() }.toMutableList()

                    // As in buildCommands, the minimum weight of 1.0 applies only to rows with at
                    // most two columns.
                    if (weights.size <= 2) {
                        weights.indices.forEach { index ->
                            if (weights[index] < 1) {
                                weights[index] = 1.0
                            }
                        }
                    }
                    // Bring the sum back to 10 by adjusting the widest column
                    val differenceResult = weights.sum() - 10
                    if (differenceResult != 0.0) {
                        val resultSumm = weights.max()
                        val findIndex = weights.indexOf(resultSumm)
                        weights[findIndex] -= differenceResult
                    }

                    val layoutList = renderer.createColumns(
                        it.models.size,
                        it.models
                            .map { sub -> gravityStart(sub) },
                        columnWidthProportionList = if (rtl) weights.reversed() else weights
                    )

                    it.models.forEachIndexed { index, item ->
                        val subText = item.content.trim()
                        if (subText.isBlank()) return@forEachIndexed
                        addTextLines(
                            renderer,
                            fixedLinear = layoutList[if (rtl) it.models.size - 1 - index else index] as LinearLayout,
                            subText,
                            item,
                            rtl,
                            renderer.scaleFactor
                        )
                    }
                }

                CommonPrintType.Image -> {
                    byteArrays.addAll(
                        listOf(
                            when (it.align) {
                                "center" -> byteArrayOf()
                                "right" -> byteArrayOf()
                                else -> byteArrayOf()
                            }
                        )
                    )

                    // Text rows queued before the image are extracted first, which keeps them
                    // ahead of it in the output.
                    renderer.extractBytes()?.let { byteArray -> byteArrays.add(byteArray) }

                    // An image that yields no bytes is skipped.
                    PrintContentUtils.imageBytes(it)?.let { byteArray -> byteArrays.add(byteArray) }
                }

                CommonPrintType.QRCode -> {
                    byteArrays.addAll(
                        listOf(
                            when (it.align) {
                                "center" -> byteArrayOf()
                                "right" -> byteArrayOf()
                                else -> byteArrayOf()
                            }
                        )
                    )

                    // Pending rows are extracted before the QR code bytes, for the same ordering
                    // reason as with images.
                    renderer.extractBytes()?.let { byteArray -> byteArrays.add(byteArray) }

                    PrintContentUtils.qrCodeBytes(it).let { byteArray -> byteArrays.add(byteArray) }
                }

                CommonPrintType.Cut -> {
                    renderer.extractBytes()?.let { byteArray -> byteArrays.add(byteArray) }
                    // Pending rows are followed by the print-mode command that PrinterCommands
                    // builds, when it returns one.
                    PrinterCommands.buildPrintModeCommand(66)?.let { byteArray -> byteArrays.add(byteArray) }
                }
            }
        }

        // The trailing extract is skipped when nothing is queued.
        if (renderer.container.childCount > 0) {
            renderer.extractBytes()?.let { byteArray -> byteArrays.add(byteArray) }
        }

        // All collected parts are joined in the order they were added.
        return ByteArrayUtils.byteArraysToBytes(byteArrays.toTypedArray())
    }

    /**
     * The six model helpers below all return the trimmed content passed through expandArabicText,
     * which trims once more. This one differs only in returning a CharSequence.
     */
    private fun trimModelContent(model: CommonPrintModel): CharSequence {
        return expandArabicText(model.content.trim(), model)
    }

    private fun trimModelContentForTests(model: CommonPrintModel): String {
        return expandArabicText(model.content.trim(), model)
    }

    private fun trimModelContentForTestsRow(model: CommonPrintModel): String {
        return expandArabicText(model.content.trim(), model)
    }

    private fun trimModelContentForImage(model: CommonPrintModel): String {
        return expandArabicText(model.content.trim(), model)
    }

    private fun trimStringText(text: String): String = text.trim()

    private fun trimModelContentForCell(model: CommonPrintModel): String {
        return expandArabicText(model.content.trim(), model)
    }

    private fun trimModelContentForGraph(model: CommonPrintModel): String {
        return expandArabicText(model.content.trim(), model)
    }

    // Gravity for right-to-left output: left and right are swapped
    fun gravityEnd(model: CommonPrintModel): Int {
        // Any align value other than "center" or "right" falls to Gravity.RIGHT.
        return when (model.align) {
            "center" -> Gravity.CENTER_HORIZONTAL
            "right" -> Gravity.LEFT
            else -> Gravity.RIGHT
        }
    }

    fun gravityStart(model: CommonPrintModel): Int {
        // Any align value other than "center" or "right" falls to Gravity.LEFT.
        return when (model.align) {
            "center" -> Gravity.CENTER_HORIZONTAL
            "right" -> Gravity.RIGHT
            else -> Gravity.LEFT
        }
    }

    /**
     * Adds one or more text views to fixedLinear, each built by createTextLine with the model's
     * style.
     */
    fun addTextLines(
        renderer: app.printer.ReceiptBuilder,
        fixedLinear: LinearLayout,
        text: String,
        model: CommonPrintModel,
        rtl: Boolean,
        scaleFactor: Double
    ) {
        // With arStr set and the text holding the separator used in the split, every non-blank
        // part becomes its own line. A part that holds the marker is replaced by arStr itself.
        if (model.arStr != null && text.contains("")) {
            text.split("").forEach { part ->
                if (part.isBlank()) return@forEach
                if (part.contains("")) {
                    model.arStr?.let { arStr ->
                        val line = if (model.graphContentTrim) arStr.trim() else arStr
                        // Leading spaces are added only when the model does not ask for trimming,
                        // because a trimmed line would lose them anyway.
                        val leading = if (!model.graphContentTrim) model.leadingSpaces else ""
                        fixedLinear.addView(createTextLine(renderer, line, model, rtl, scaleFactor, leading))
                    }
                    return@forEach
                }
                val line = if (model.graphContentTrim) part.trim() else part
                val leading = if (!model.graphContentTrim) model.leadingSpaces else ""
                fixedLinear.addView(createTextLine(renderer, line, model, rtl, scaleFactor, leading))
            }
            return
        }
        // Otherwise the whole text becomes one view, always with the model's leading spaces.
        fixedLinear.addView(createTextLine(renderer, text, model, rtl, scaleFactor, model.leadingSpaces))
    }

    /**
     * Builds the single-line text used for width measurement. Parts are joined without separators,
     * a marker part becomes arStr, and the result is trimmed. Without arStr, only the trimmed text
     * is returned.
     */
    fun expandArabicText(text: String, model: CommonPrintModel): String {
        if (model.arStr != null && text.contains("")) {
            val builder = StringBuilder()
            text.split("").forEach { part ->
                if (part.isBlank()) return@forEach
                if (part.contains("")) {
                    model.arStr?.let { builder.append(it) }
                    return@forEach
                }
                builder.append(part.trim())
            }
            return builder.toString().trim()
        }
        return text.trim()
    }

    /**
     * The renderer's scale factor is applied to the model's font size. Gravity and strike-through
     * are then set on the returned view.
     */
    fun createTextLine(
        renderer: app.printer.ReceiptBuilder,
        text: String,
        model: CommonPrintModel,
        rtl: Boolean,
        scaleFactor: Double,
        leadingSpaces: String
    ): TextView {
        // The scale never drops below 0.5. Example: size 25 with scale 0.3 uses 0.5, giving 12.5,
        // which toInt cuts to 12.0.
        val scale = scaleFactor.coerceAtLeast(0.5)
        val textSize = (model.graphPrintTextSize * scale).toInt().toFloat()
        return renderer.createTextView(
            text,
            isBold = model.bold,
            fontSizeRatioOf576dpi = textSize,
            centerAlign = model.indentNumber,
            leadingSpaces = leadingSpaces
        ).apply {
            // The same rtl swap used for columns is applied to the line itself.
            gravity = if (rtl) gravityEnd(model) else gravityStart(model)
            if (model.strikeThrough)
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    // For every column, finds the text that renders widest across all rows
    fun computeColumnWidths(
        rows: List<CommonPrintModel>,
        renderer: app.printer.ReceiptBuilder,
        view: VerticalScaleTextView
    ): List<String> {
        // rows[0] throws on an empty list. The column count is taken from the first row.
        val columnCount = rows[0].models.size
        val widestTexts = MutableList(columnCount) { "" }
        val widestWidths = MutableList(columnCount) { 0f }
        for (row in rows) {
            for (index in 0 until row.models.size) {
                val text = row.models[index].content.trim()
                val width = renderer.measureTextBoundsWidth(view, text)
                // The strict comparison keeps the first of several equally wide texts. A column
                // whose every cell measures 0 stays as an empty string.
                if (width > widestWidths[index]) {
                    widestWidths[index] = width
                    widestTexts[index] = text
                }
            }
        }
        return widestTexts
    }

    /**
     * Crops, thresholds and queues a bitmap, returning the updated red-command flag from
     * appendPrintCommand.
     */
    fun appendBitmap(
        commandBuilder: StarXpandCommandBuilder,
        bmp: Bitmap,
        useRed: Boolean,
        containsBitmap: Boolean,
        printerWidth: Int
    ): Boolean {
        // Trim blank rows around the content
        val processedBitmap = cropBlankRows(bmp, topMargin = pixelMargin, bottomMargin = 48, trimTopBlank = false)
        // Force density to 0
        processedBitmap.density = 0
        // The print width is the bitmap width, capped at printerWidth when that is positive.
        val image = ImageParameter(
            processedBitmap,
            if (printerWidth > 0) minOf(processedBitmap.width, printerWidth) else processedBitmap.width
        )
            .setThreshold(170)
            .setEffectDiffusion(false)
        return appendPrintCommand(
            commandBuilder, useRed, containsBitmap,
            PrinterBuilder()
                .actionPrintImage(image)
        )
    }

    /**
     * A red command is framed by setup plus enable before it and the disable-and-reset pair after
     * it, and the method returns true. A normal command is added bare, and the incoming flag is
     * returned unchanged.
     */
    fun appendPrintCommand(commandBuilder: StarXpandCommandBuilder, useRed: Boolean, containsBitmap: Boolean, command: PrinterBuilder): Boolean {
        if (useRed) {
            commandBuilder.addDocument(
                DocumentBuilder()
                    .addRaw(setupSequence + enableSequence)
                    .addPrinter(command)
                    .addRaw(allSequences)
            )
            return true
        } else {
            commandBuilder.addDocument(
                DocumentBuilder()
                    .addPrinter(command)
            )
            return containsBitmap
        }
    }

    /**
     * Returns the bitmap itself when it is empty, fully blank, or already tight after margins.
     * Otherwise it returns a new bitmap cut to the rows between the first and last ink, padded by
     * the margins.
     */
    fun cropBlankRows(bitmap: Bitmap, topMargin: Int, bottomMargin: Int, trimTopBlank: Boolean): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        if (w <= 0 || h <= 0) return bitmap

        val rowBuf = IntArray(w)

        // A row is ink when any pixel has a red, green or blue value under 250. The alpha channel
        // is not looked at.
        fun isInkRow(y: Int): Boolean {
            bitmap.getPixels(rowBuf, 0, w, 0, y, w, 1)
            for (c in rowBuf) {
                val r = (c shr 16) and 0xFF
                val g = (c shr 8) and 0xFF
                val b = c and 0xFF
                if (r < 250 || g < 250 || b < 250) return true
            }
            return false
        }

        var startY = 0
        // Moves down to the first ink row. When there is none, the loop reaches h and the original
        // bitmap is returned.
        while (startY < h && !isInkRow(startY)) startY++
        if (startY >= h) return bitmap

        // Skip a short first ink band that is followed by a blank gap
        if (trimTopBlank) {
            // Example: ink on rows 10 to 29 (20 rows), blank rows 30 to 39, ink again at 40. The
            // band height fits the limit, and the 10-row gap is at least gapMin, so startY becomes
            // 40.
            var firstInkEnd = startY
            while (firstInkEnd < h && isInkRow(firstInkEnd)) firstInkEnd++
            val firstInkHeight = firstInkEnd - startY

            val accentBandMax = 84.coerceAtLeast(28)
            val gapMin = 4
            if (firstInkHeight in 1..accentBandMax) {
                var searchGap = firstInkEnd
                while (searchGap < h && !isInkRow(searchGap)) searchGap++
                if (searchGap < h && searchGap - firstInkEnd >= gapMin) {
                    startY = searchGap
                }
            }
        }

        val lastRow = h - 1
        var bottom = lastRow
        // Moves up to the last ink row, stopping at startY.
        while (bottom > startY && !isInkRow(bottom)) bottom--

        val cropTop = (startY - topMargin).coerceAtLeast(0)
        val cropBottom = (bottom + bottomMargin).coerceAtMost(lastRow)

        if (cropTop == 0 && cropBottom == lastRow) return bitmap

        return Bitmap.createBitmap(bitmap, 0, cropTop, w, cropBottom - cropTop + 1)
    }
}
