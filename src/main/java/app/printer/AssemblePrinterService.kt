/*
 * Sends print jobs (order models, text, bitmaps, cut, flush and cash-drawer requests) to a printer
 * chosen by a brand string. "universal" printers get ESC/POS byte streams, "star" goes through
 * StarPrinterManager or the StarIO10 SDK, and other brands are driven through the connection
 * returned by PrinterService.findStarConnection. Universal bytes reach PrinterManager when
 * LanPrinters.isNewLan accepts the serial, otherwise PrinterService.writeBytes. For new-LAN
 * devices printText only appends lines to deviceBuffers, so flushPrintData must follow to send and
 * drop them. Order jobs for non-universal brands run on printScope's single thread, one after
 * another, and the shared EscPosCommands arrays are patched in place before each send.
 */
package app.printer

import android.graphics.Bitmap
import android.view.View
import androidx.core.text.TextUtilsCompat
import com.fensaren.data.printer.common_template.CommonPrintModel
import app.print.PrintUtils
import app.print.ScriptDetector
import app.print.TextFormatter
import app.printer.tag2.PrinterManager
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import escpos.EscPosCommands
import escpos.PrinterCommands
import escpos.RasterCommands
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import lan.LanPrinters
import printer.star.StarPrinterManager
import raster.ImageRasterizer
import com.starmicronics.stario10.StarPrinter
import com.starmicronics.stario10.starxpandcommand.DocumentBuilder
import com.starmicronics.stario10.starxpandcommand.DrawerBuilder
import com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandBuilder
import util.ByteUtils

object AssemblePrinterService {
    private val printerStatusManager = PrinterStatusManager.getInstance()
    /**
     * Only setWorkTime and getWorkTime touch this; the print paths here take work time from their
     * own addPrintWorkTime parameter instead.
     */
    private var workTime: Long = 0

    /**
     * Serialises getOrPut on deviceLocks, so two threads asking for the same serial at once still
     * receive one shared lock.
     */
    private val mapLock: Lock = ReentrantLock()
    /**
     * One lock per device serial, created on first request by getDeviceLock and never removed
     * here.
     */
    private val deviceLocks = mutableMapOf<String, ReentrantLock>()
    /**
     * Created on first access; keyed by device serial, each value holds one byte chunk per
     * printText line for new-LAN printers, in call order, until flushPrintData joins, sends and
     * removes it.
     */
    private val deviceBuffers = lazy { mutableMapOf<String, MutableList<ByteArray>>() }
    /**
     * Built once when the object initialises: a bold, centred, 1x1 "[Reprint]" line turned into
     * bytes and joined, then attached as reprintData to every LAN order sent by printOrder.
     */
    private val reprintBytes = ByteUtils.byteArraysToBytes(
        PrintUtils.lineToBytes(
            CommonPrintModel(
                content = "[Reprint]",
                scaleWidth = 1,
                scaleHeight = 1,
                align = "center",
                bold = true
            )
        ).toTypedArray()
    )

    /**
     * printScope：單執行緒，依序執行列印工作
     */
    private val printScope: CoroutineScope = CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher())
    /**
     * Not used for printing inside this object; it is only handed out through getIoScope.
     */
    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Capacity one, used by the tian_yu_big path as a flag: an element present means a cut was
     * issued and its printDone callback has not cleared the queue yet. A second add while full
     * throws, which the Cut branch's catch turns into a disconnect.
     */
    private val cacheQueue = ArrayBlockingQueue<String>(1)

    /**
     * Chooses a route by serial: new-LAN devices get the buffer through PrinterManager, ignoring
     * null but passing an empty array on; all others go to PrinterService.writeBytes, skipping
     * null or empty buffers. Only IOException is swallowed, so other exceptions reach the caller.
     */
    fun sendRawData(
        buffer: ByteArray?,
        deviceSn: String = "",
        taskId: String?,
        addPrintWorkTime: Long? = 0,
        connectType: String = "",
        isRetry: Boolean = false
    ) {
        val isNewLan = LanPrinters.isNewLan(deviceSn)
        if (isNewLan) {
            if (buffer != null) {
                PrinterManager.print(
                    PrinterInfoModel(deviceSn, PrinterConnectType.lan),
                    PrintDataModel(data = buffer, orderGlobalId = taskId, workTime = addPrintWorkTime),
                    taskId
                )
            }
        } else {
            // IOException from the write is dropped, so a failed write gives the caller no sign.
            try {
                if (buffer?.isNotEmpty() == true) {
                    PrinterService.writeBytes(buffer, deviceSn, taskId, connectType, isRetry)
                }
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Only Test (one line) and Tests (columns) are printed; any other type produces nothing.
     * printWidth is passed through as FontStyle.printerType, and printOrder sends 1 for 58 mm
     * paper and 0 otherwise.
     */
    private fun printModel(printModel: CommonPrintModel, printWidth: Int) {
        if (printModel.type == CommonPrintType.Test) {
            printRows(
                1,
                arrayOf(printModel.content),
                arrayOf(buildFontStyle(printModel, printWidth))
            )
        } else if (printModel.type == CommonPrintType.Tests) {
            // Each column gets its own style and its own rowWeight from the matching sub-model, so
            // all three arrays have the same length as models.
            printRows(
                printModel.models.size,
                printModel.models.map { it.content }.toTypedArray(),
                printModel.models.map { buildFontStyle(it, printWidth) }.toTypedArray(),
                rowWeight = printModel.models.map { it.rowWeight }.toIntArray()
            )
        }
    }

    /**
     * Font size comes from the scale pair: 0x0 gives 24, 1x1 gives 36, any other pair gives 30,
     * e.g. scaleWidth 1 with scaleHeight 0 gives 30. An unknown or missing align falls back to
     * centre, and strikeThrough is sent as underline.
     */
    private fun buildFontStyle(lineModel: CommonPrintModel, printWidth: Int): FontStyle {
        return FontStyle(
            if (lineModel.scaleWidth == 0 && lineModel.scaleHeight == 0) 24 else if (lineModel.scaleWidth == 1 && lineModel.scaleHeight == 1) 36 else 30,
            lineModel.scaleWidth,
            lineModel.scaleHeight,
            bold = lineModel.bold,
            underline = lineModel.strikeThrough,
            printerType = printWidth,
            align = when (lineModel.align) {
                "right" -> Align.RIGHT
                "left" -> Align.LEFT
                else -> Align.CENTER
            }
        )
    }

    // 天域大機專用：單行或多欄文字
    private fun printTianYuLine(printModel: CommonPrintModel) {
        // Multi-column lines read items[0] and items[1], plus items[2] whenever size is not two,
        // so at least two sub-models are required and any past the third are ignored. The parent's
        // strikeThrough applies to every column.
        if (printModel.type == CommonPrintType.Tests) {
            val items = printModel.models
            val firstStyle = buildTianYuFontStyle(items[0], printModel.strikeThrough)
            // Only a left-aligned first column goes through TextFormatter.alignLeft; every other
            // column is just trimmed.
            val firstText = if (firstStyle.align == Align.LEFT) {
                TextFormatter.alignLeft(items[0].content)
            } else {
                items[0].content.trim()
            }
            val secondStyle = buildTianYuFontStyle(items[1], printModel.strikeThrough)
            if (items.size == 2) {
                printColumnTexts(
                    arrayOf(firstText, items[1].content.trim()),
                    intArrayOf(items[0].rowWeight, items[1].rowWeight),
                    arrayOf(firstStyle, secondStyle),
                    "tian_yu_big"
                )
            } else {
                val thirdStyle = buildTianYuFontStyle(items[2], printModel.strikeThrough)
                printColumnTexts(
                    arrayOf(firstText, items[1].content.trim(), items[2].content.trim()),
                    intArrayOf(items[0].rowWeight, items[1].rowWeight, items[2].rowWeight),
                    arrayOf(firstStyle, secondStyle, thirdStyle),
                    "tian_yu_big"
                )
            }
        } else {
            // Single line follows the same rule: left-aligned text is formatted by
            // TextFormatter.alignLeft, other text is trimmed, and any print exception drops the
            // connection.
            val fontStyle = buildTianYuFontStyle(printModel, printModel.strikeThrough)
            val text = if (fontStyle.align == Align.LEFT) {
                TextFormatter.alignLeft(printModel.content)
            } else {
                printModel.content.trim()
            }
            val printStatus = PrinterService.findStarConnection("tian_yu_big")
            try {
                printStatus?.printer()?.initLine()
                printStatus?.printer()?.printLine(text, fontStyle)
            } catch (e: Exception) {
                printStatus?.disconnect()
            }
        }
    }

    /**
     * Same size rule as buildFontStyle, but the default alignment is left instead of centre,
     * underline comes from the caller, and the scale factors and printer type are not set.
     */
    private fun buildTianYuFontStyle(lineModel: CommonPrintModel, underline: Boolean): FontStyle {
        return FontStyle(
            if (lineModel.scaleWidth == 0 && lineModel.scaleHeight == 0) 24 else if (lineModel.scaleWidth == 1 && lineModel.scaleHeight == 1) 36 else 30,
            bold = lineModel.bold,
            underline = underline,
            align = when (lineModel.align) {
                "right" -> Align.RIGHT
                "center" -> Align.CENTER
                else -> Align.LEFT
            }
        )
    }

    /**
     * If no connection exists for the brand, the safe calls make this a no-op; any exception
     * during printing disconnects that connection.
     */
    fun printColumnTexts(strs: Array<String>, rowWeight: IntArray, style: Array<FontStyle>, brand: String) {
        val printStatus = PrinterService.findStarConnection(brand)
        try {
            printStatus?.printer()?.initLine()
            printStatus?.printer()?.printColTexts(strs, rowWeight, style)
        } catch (e: Exception) {
            printStatus?.disconnect()
        }
    }

    /**
     * Always prints on the "imin" connection. With more than one column the arrays go to
     * printColTexts; otherwise only the first text and first style are used and rowWeight is not
     * read.
     */
    private fun printRows(
        columns: Int = 1,
        content: Array<String>,
        fontStyleArray: Array<FontStyle>,
        rowWeight: IntArray = intArrayOf(0)
    ) {
        val printStatus = PrinterService.findStarConnection("imin")
        try {
            if (columns > 1) {
                printStatus?.printer()?.printColTexts(content, rowWeight, fontStyleArray)
            } else {
                printStatus?.printer()?.printLine(content.first(), fontStyleArray.first())
            }
        } catch (e: Exception) {
            printStatus?.disconnect()
        }
    }

    fun printOrder(
        models: List<CommonPrintModel>,
        deviceSn: String = "",
        brand: String,
        printWidth: Int = 0,
        connectType: String,
        shopId: String = "",
        orderId: String = "",
        subOrderId: String = "",
        taskId: String? = "",
        addPrintWorkTime: Long? = 0,
        isRetry: Boolean = false,
        printMode: String = "text",
        printerResolution: String = "180dpi",
        manuallyPaperWidthPx: Int = 0,
    ) {
        // Universal printers get a single byte array, either ESC/POS text commands or a rasterised
        // image of the whole order.
        if (brand == "universal") {
            // 含阿拉伯/泰文或圖片時需改用點陣圖列印
            val needsBitmap = models.any { model ->
                if (model.type != CommonPrintType.Test) {
                    model.models.any {
                        ScriptDetector.containsArabicOrThai(it.content) || it.type == CommonPrintType.Image
                    }
                } else {
                    ScriptDetector.containsArabicOrThai(model.content) || model.type == CommonPrintType.Image
                }
            }
            // The text path needs all four conditions. Otherwise the whole order is rasterised, so
            // one Thai line, one image, or an Arabic or Hebrew app language turns every line into
            // bitmap output. Both branches map printWidth 0 to 58 mm and any other value to 80 mm.
            val data = if (printMode != "bitmap" && !needsBitmap && !isArabicLocale() && !isHebrewLocale()) {
                ByteUtils.byteArraysToBytes(
                    PrintUtils.modelsToBytes(
                        models,
                        if (printWidth != 0) 80 else 58,
                        printerResolution,
                        manuallyPaperWidthPx
                    ).toTypedArray()
                )
            } else {
                ImageRasterizer.rasterize(
                    models,
                    if (printWidth == 0) 58 else 80,
                    isRtlLocale(),
                    printerResolution,
                    manuallyPaperWidthPx
                )
            }
            // LAN jobs carry shop, order and sub-order ids and the prebuilt reprint line.
            // isKitchen is true whenever the model list is non-empty. Other connect types go
            // through sendRawData, which repeats its own new-LAN check.
            if (connectType == "lan") {
                PrinterManager.print(
                    PrinterInfoModel(deviceSn, PrinterConnectType.lan, shopId = shopId),
                    PrintDataModel(
                            orderId = orderId,
                            sequenceNo = subOrderId,
                            data = data,
                            isKitchen = models.isNotEmpty(),
                            orderGlobalId = taskId,
                            workTime = addPrintWorkTime,
                            reprintData = reprintBytes
                    ),
                    taskId
                )
            } else {
                sendRawData(data, deviceSn, taskId, connectType = connectType, isRetry = isRetry)
            }
        } else if (brand == "star") {
            // Runs on the single print thread, and the coroutine's own scope is handed to
            // StarPrinterManager.
            printScope.launch {
                StarPrinterManager.print(
                    this,
                    models,
                    deviceSn,
                    printWidth,
                    connectType,
                    taskId,
                    printerResolution,
                    manuallyPaperWidthPx
                )
            }
        } else {
            // The job is flagged false in the status manager before printing. The connection is
            // looked up once per job, and every model is printed in list order on the single print
            // thread.
            printScope.launch {
                updatePrintStatusWithFlag(taskId, false, deviceSn)
                val printStatus = PrinterService.findStarConnection(brand)
                for (model in models) {
                    when (model.type) {
                        // tian_yu_big marks the queue, and its printDone callback clears the mark
                        // instead of cutting. Other brands call printDone with an empty callback
                        // and then cutPaper.
                        CommonPrintType.Cut -> {
                            try {
                                if (brand == "tian_yu_big") {
                                    cacheQueue.add("")
                                }
                                printStatus?.printer()?.printDone {
                                    if (brand == "tian_yu_big") {
                                        cacheQueue.clear()
                                    }
                                }
                                if (brand != "tian_yu_big") {
                                    printStatus?.printer()?.cutPaper()
                                }
                            } catch (e: Exception) {
                                printStatus?.disconnect()
                            }
                        }
                        CommonPrintType.QRCode -> {
                            // Only imin derives the size from the model; every other brand uses a
                            // fixed 256. Height equals size, so the code is square.
                            val size = if (brand == "imin") PrintUtils.qrCodeSize(model) else 256
                            val qrStyle = QRStyle(
                                size = size,
                                height = size,
                                align = when (model.align) {
                                    "left" -> Align.LEFT
                                    "right" -> Align.RIGHT
                                    else -> Align.CENTER
                                }
                            )
                            if (printStatus != null) {
                                try {
                                    printStatus.printer()?.printQR(model.content, qrStyle)
                                } catch (e: Exception) {
                                    printStatus.disconnect()
                                }
                            }
                        }
                        CommonPrintType.Image -> {
                            val bitmap = PrintUtils.toBitmap(model)
                            if (bitmap != null) {
                                // 寬固定 256，高依比例換算並補齊為 8 的倍數
                                val height = (bitmap.height * 256 / bitmap.width + 7) / 8 * 8
                                val imageStyle = QRStyle(
                                    size = 256,
                                    height = height,
                                    align = when (model.align) {
                                        "left" -> Align.LEFT
                                        "right" -> Align.RIGHT
                                        else -> Align.CENTER
                                    }
                                )
                                if (printStatus != null) {
                                    try {
                                        printStatus.printer()?.printBitmap(bitmap, imageStyle)
                                    } catch (e: Exception) {
                                        printStatus.disconnect()
                                    }
                                }
                            }
                        }
                        else -> {
                            if (brand == "tian_yu_big") {
                                // 等待上一張列印完成後才繼續
                                if (cacheQueue.isNotEmpty()) {
                                    // A pending cut leaves the queue full, so offer blocks until
                                    // printDone clears it or 5 s pass. On success the line prints
                                    // after the inserted element is cleared; on timeout the queue
                                    // is cleared and this model is not printed.
                                    if (cacheQueue.offer("", 5L, TimeUnit.SECONDS)) {
                                        cacheQueue.clear()
                                        printTianYuLine(model)
                                    } else {
                                        cacheQueue.clear()
                                    }
                                } else {
                                    printTianYuLine(model)
                                }
                            } else if (brand == "imin") {
                                // printWidth 0 (58 mm) becomes printerType 1 and any other width
                                // becomes 0, the same mapping printModel forwards to
                                // buildFontStyle.
                                printModel(model, if (printWidth == 0) 1 else 0)
                            } else {
                                // Generic brands get a style without an explicit font size, and
                                // the line text comes from PrintUtils.formatLine rather than raw
                                // content.
                                val fontStyle = FontStyle(
                                    widthSize = model.scaleWidth,
                                    heightSize = model.scaleHeight,
                                    bold = model.bold,
                                    underline = model.strikeThrough,
                                    align = when (model.align) {
                                        "left" -> Align.LEFT
                                        "right" -> Align.RIGHT
                                        else -> Align.CENTER
                                    }
                                )
                                try {
                                    printStatus?.printer()?.initLine()
                                    printStatus?.printer()?.printLine(PrintUtils.formatLine(model), fontStyle)
                                } catch (e: Exception) {
                                    printStatus?.disconnect()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun printText(
        content: String,
        locale: String,
        width: Int,
        type: Int,
        align: String,
        bold: Boolean,
        deviceSn: String,
        brand: String,
        paperType: String,
        columns: Int,
        reprintCount: Int,
        taskId: String
    ) {
        if (brand == "universal") {
            if (LanPrinters.isNewLan(deviceSn)) {
                // New-LAN lines are assembled into one chunk (init, alignment, optional bold,
                // text, line end) and buffered rather than sent.
                val combinedList = mutableListOf(EscPosCommands.initCommand)

                // 設定對其方式
                if (align == "center") {
                    // Byte 2 of the shared alignCommand is overwritten in place, so the array
                    // holds whichever alignment was set last.
                    EscPosCommands.alignCommand[2] = 1 // 中對齊
                } else if (align == "right") {
                    EscPosCommands.alignCommand[2] = 2 // 右對齊
                } else {
                    EscPosCommands.alignCommand[2] = 0 // 左對齊
                }
                combinedList.add(EscPosCommands.alignCommand)

                // 設定字元編碼
                val charSetting = getCharsetName(locale)
                val codePage = getCodePage(locale)
                // Byte 2 is only ever set to 1 here, and the bold command is appended only when
                // bold is true.
                if (bold) {
                    EscPosCommands.boldCommand[2] = 1
                    combinedList.add(EscPosCommands.boldCommand)
                }
                val commands = PrinterCommands.textBytes(
                    content,
                    charSetting,
                    codePage,
                    width,
                    type,
                    0
                )
                // A null result from textBytes leaves the text out of the chunk, while the init,
                // alignment and line-end commands are still added.
                commands?.let { combinedList.add(it) }

                combinedList.add(
                    EscPosCommands.lineEndCommand
                )

                // Appends to the serial's existing list or starts a new one; nothing is sent until
                // flushPrintData.
                when {
                    deviceBuffers.value.containsKey(deviceSn) -> {
                        deviceBuffers.value[deviceSn]?.add(ByteUtils.byteArraysToBytes(combinedList.toTypedArray()))
                    }
                    else -> {
                        deviceBuffers.value[deviceSn] =
                            mutableListOf(ByteUtils.byteArraysToBytes(combinedList.toTypedArray()))
                    }
                }
            } else {
                // Older connections get each piece as a separate write in a fixed order (init,
                // alignment, optional bold, text, line end), all under the same taskId except
                // alignment, which printAlignment sends with an empty id.
                sendRawData(
                    EscPosCommands.initCommand,
                    deviceSn,
                    taskId
                )

                // 設定對其方式
                printAlignment(align, deviceSn)

                // 設定字元編碼
                val charSetting = getCharsetName(locale)
                val codePage = getCodePage(locale)
                if (bold) {
                    EscPosCommands.boldCommand[2] = 1
                    sendRawData(EscPosCommands.boldCommand, deviceSn, taskId)
                }
                sendRawData(
                    PrinterCommands.textBytes(
                        content,
                        charSetting,
                        codePage,
                        width,
                        type,
                        0
                    ),
                    deviceSn,
                    taskId
                )
                sendRawData(EscPosCommands.lineEndCommand, deviceSn, taskId)
            }
        } else if (brand == "imin") {
            // 多欄內容以 "~!!split!!~" 分隔
            val texts = if (columns > 1) {
                // The number of pieces after the split is not checked against columns, while one
                // style is built per column.
                content.split("~!!split!!~").toTypedArray()
            } else {
                arrayOf(content)
            }
            val fontStyles = mutableListOf<FontStyle>()

            // A single column is centred. Otherwise the first column is left, the last is right
            // and the rest are centred, e.g. three columns give LEFT, CENTER, RIGHT. printerType
            // is 1 only when reprintCount is 0, and every column gets weight 1.
            for (index in 0 until columns) {
                fontStyles.add(
                    FontStyle(
                        if (width == 0 && type == 0) 24 else if (width == 1 && type == 1) 36 else 30,
                        bold = bold,
                        widthSize = width,
                        heightSize = type,
                        align = if (columns == 1) Align.CENTER else
                            when (index) {
                                0 -> Align.LEFT
                                columns - 1 -> Align.RIGHT
                                else -> Align.CENTER
                            },
                        printerType = if (reprintCount == 0) 1 else 0
                    )
                )
            }
            printRows(
                columns,
                texts,
                fontStyles.toTypedArray(),
                rowWeight = IntArray(columns) { 1 }
            )
        } else {
            // Remaining brands print the raw content as one line with the requested scale, bold
            // and alignment.
            val printStatus = PrinterService.findStarConnection(brand)
            val alignStyle = when (align) {
                "left" -> Align.LEFT
                "right" -> Align.RIGHT
                else -> Align.CENTER
            }
            val fontStyle = FontStyle(
                widthSize = width,
                heightSize = type,
                bold = bold,
                align = alignStyle
            )
            try {
                printStatus?.printer()?.initLine()
                printStatus?.printer()?.printLine(content, fontStyle)
            } catch (e: Exception) {
                printStatus?.disconnect()
            }
        }
    }

    fun printBitmap(
        mBitmap: Bitmap,
        size: Int = 256,
        deviceSn: String = "",
        brand: String,
        taskId: String = ""
    ) {
        // Universal output is init, centre alignment, then the raster bytes of the bitmap scaled
        // by size.
        if (brand == "universal") {
            sendRawData(
                EscPosCommands.initCommand,
                deviceSn,
                taskId
            )
            printAlignment("center", deviceSn)
            sendRawData(RasterCommands.bitmapToBytes(mBitmap, size, 0), deviceSn, taskId)
        } else {
            val printStatus = PrinterService.findStarConnection(brand)
            val printerStyle = QRStyle(
                size = size,
                align = Align.CENTER
            )
            try {
                printStatus?.printer()?.printBitmap(mBitmap, printerStyle)
            } catch (e: Exception) {
                printStatus?.disconnect()
            }
        }
    }

    /**
     * The default taskId is a random number from 1 to 999. tian_yu_big is deliberately skipped,
     * since its cut is driven by printDone in printOrder.
     */
    fun cutPaper(deviceSn: String = "", brand: String, taskId: String = Random.nextInt(1, 1000).toString()) {
        if (brand == "universal") {
            PrinterCommands.selectCutMode(66)
            // Sent with work time 0.
            sendRawData(
                EscPosCommands.cutPaperCommand,
                deviceSn,
                taskId,
                0
            )
        } else if (brand != "tian_yu_big") {
            val printStatus = PrinterService.findStarConnection(brand)
            try {
                printStatus?.printer()?.cutPaper()
            } catch (e: Exception) {
                printStatus?.disconnect()
            }
        }
    }

    fun flushPrintData(deviceSn: String = "", brand: String, taskId: String = Random.nextInt(10000, 20000).toString()) {
        if (brand == "universal") {
            if (LanPrinters.isNewLan(deviceSn)) {
                // All buffered chunks for the serial are joined in order into one job. The buffer
                // is then removed whether or not it existed, so each flush sends a line at most
                // once.
                deviceBuffers.value[deviceSn]?.let { orderLists ->
                    PrinterManager.print(
                        PrinterInfoModel(deviceSn, PrinterConnectType.lan),
                        PrintDataModel(
                            data = ByteUtils.byteArraysToBytes(orderLists.toTypedArray()),
                            orderGlobalId = taskId
                        ),
                        taskId
                    )
                }
                deviceBuffers.value.remove(deviceSn)
            } else {
                // Byte 2 of the shared flushCommand is set before every send, because other code
                // may change the same array.
                EscPosCommands.flushCommand[2] = 0x30
                sendRawData(
                    EscPosCommands.flushCommand,
                    deviceSn,
                    taskId,
                    0
                )
            }
        } else {
            // Non-universal brands flush by calling printDone with a callback that does nothing.
            val printStatus = PrinterService.findStarConnection(brand)
            try {
                printStatus?.printer()?.printDone { }
            } catch (e: Exception) {
                printStatus?.disconnect()
            }
        }
    }

    fun setWorkTime(time: Long) {
        workTime = time
    }

    fun updatePrintStatus(taskId: String?, printSn: String) {
        printerStatusManager.updateStatus(taskId, printSn)
    }

    fun updatePrintStatusWithFlag(taskId: String?, flag: Boolean, printSn: String) {
        printerStatusManager.updateStatusWithFlag(taskId, flag, printSn)
    }

    // 是否為由右至左的語系（含阿拉伯語、希伯來文）
    fun isRtlLocale(): Boolean {
        // True if the system default locale lays out right-to-left, or if the app language is
        // Arabic or Hebrew by the checks below.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL || isHebrewLocale() || isArabicLocale()    }

    // 取得是否啟用阿拉伯語
    private fun isArabicLocale(): Boolean {
        // The applied app language wins over the context language. Any exception reports Arabic,
        // which forces bitmap printing in printOrder.
        return try {
            if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage().language.lowercase().startsWith("ar")
            } else {
                LanguageUtils.getAppContextLanguage().language.lowercase().startsWith("ar")
            }
        } catch (e: Exception) {
            true
        }
    }

    // 取得是否啟用希伯來文
    private fun isHebrewLocale(): Boolean {
        // Only codes starting with "iw" count, so a language reported as "he" is not matched. Any
        // exception reports Hebrew, which also forces bitmap printing.
        return try {
            if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage().language.lowercase().startsWith("iw")
            } else {
                LanguageUtils.getAppContextLanguage().language.lowercase().startsWith("iw")
            }
        } catch (e: Exception) {
            true
        }
    }

    /**
     * 取得語言對應的字碼頁
     */
    fun getCodePage(locale: String): Int {
        // Keys must match exactly, so "tr-TR" or "TR" falls through to 0. It is paired with
        // getCharsetName, and both go to PrinterCommands.textBytes.
        return when (locale) {
            "tr" -> 61
            "th" -> 0x1A
            else -> 0
        }
    }

    /**
     * 取得字符 & 編碼
     */
    private fun getCharsetName(locale: String): String {
        // Uses the same keys as getCodePage; any other locale, including an empty one, is encoded
        // as GBK.
        return when (locale) {
            "tr" -> "cp857"
            "th" -> "cp874"
            else -> "GBK"
        }
    }

    /**
     * 檢查列印機是否已連接
     */
    fun isDeviceConnected(deviceAddress: String?, brand: String): Boolean {
        return PrinterService.isConnected(deviceAddress, brand)
    }

    fun openCashBox(deviceSn: String = "", brand: String, taskId: String = "", connectType: String = "") {
        if (brand == "universal") {
            // Universal printers receive two drawer commands that differ only in the first
            // argument, 0 then 1, each as its own write.
            sendRawData(
                PrinterCommands.openCashDrawer(0, 60, 255),
                deviceSn,
                taskId
            )
            sendRawData(
                PrinterCommands.openCashDrawer(1, 60, 255),
                deviceSn,
                taskId
            )
        } else if (brand == "star") openStarCashBox(deviceSn, connectType)
        else {
            val printerStatus = PrinterService.findStarConnection(brand)
            try {
                printerStatus?.printer()?.openCash()
            } catch (e: Exception) {
                printerStatus?.disconnect()
            }
        }
    }

    // 列印機指令：設定靠左 / 置中 / 靠右
    private fun printAlignment(align: String, printSn: String, orderId: String = "") {
        // Any value other than "center" or "right", including an empty string, sends left
        // alignment. orderId is passed on as the taskId.
        if (align == "center") {
            EscPosCommands.alignCommand[2] = 1 // 中對齊
            sendRawData(EscPosCommands.alignCommand, printSn, orderId)
        } else if (align == "right") {
            EscPosCommands.alignCommand[2] = 2 // 右對齊
            sendRawData(EscPosCommands.alignCommand, printSn, orderId)
        } else {
            EscPosCommands.alignCommand[2] = 0 // 左對齊
            sendRawData(EscPosCommands.alignCommand, printSn, orderId)
        }
    }

    fun getWorkTime(): Long {
        return workTime
    }

    // 取得某台印表機對應的鎖
    fun getDeviceLock(deviceSn: String): ReentrantLock =
        mapLock.withLock {
            // An empty serial maps to "default", so every caller without a serial shares one lock;
            // the same serial always gets the same lock instance.
            val safeIp = deviceSn.ifEmpty { "default" }
            deviceLocks.getOrPut(safeIp) {
                ReentrantLock()
            }
        }

    fun getIoScope(): CoroutineScope = ioScope

    /**
     * Returns the live map, so changes made by callers affect what flushPrintData sends.
     */
    fun getDeviceBuffers(): MutableMap<String, MutableList<ByteArray>> = deviceBuffers.value

    // STAR 星網專用
    private fun openStarCashBox(deviceSn: String, connectType: String) {
        printScope.launch {
            // An unknown connect type ends the coroutine before a printer object is created.
            val interfaceType = when (connectType) {
                "bluetooth" -> InterfaceType.Bluetooth
                "usb" -> InterfaceType.Usb
                "lan" -> InterfaceType.Lan
                else -> return@launch
            }
            val settings = StarConnectionSettings(interfaceType, deviceSn)
            val printer = StarPrinter(settings, Utils.getApp())
            try {
                // Any exception from opening or sending is swallowed, and closeAsync runs in
                // finally whether or not the open succeeded.
                printer.openAsync().await()
                val builder = StarXpandCommandBuilder()
                builder.addDocument(DocumentBuilder().addDrawer(DrawerBuilder().actionOpen(OpenParameter())))
                printer.printAsync(builder.getCommands())
            } catch (e: Exception) {
                // 忽略錯誤，不作額外處理
            } finally {
                printer.closeAsync().await()
            }
        }
    }
}
