/*
 * Routes receipt printing, text, bitmaps, paper cuts and cash-drawer opening to several printer
 * families, chosen by a brand string. "universal" printers get raw command bytes, "star" printers
 * go through StarPrinterController or a one-shot StarIO10 connection, and every other brand calls
 * printer methods on a connection found through PrinterConnectionService. Universal bytes go to
 * PrinterConnectionManager when the device serial is a LAN address and to PrinterConnectionService.write
 * otherwise. LAN text from printText is held per device in pendingPrints and is only sent when
 * finishPrint runs, so finishPrint must follow the text calls. Model printing for other brands and
 * Star cash-drawer jobs share one single-threaded scope, so they run one at a time in launch
 * order.
 */
package app.printer2

import android.graphics.Bitmap
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import app.printer.TicketIdGenerator
import app.starprinter.StarConnectionFactory
import app.starprinter.StarPrinterController
import util.ByteArrayUtils
import util.StringChecks
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.printer.common_template.CommonPrintModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.QRStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import util.BooleanUtils
import printing.codec.CommandBuffers
import printing.codec.ImageRasterizer
import printing.codec.PrinterCommands
import receipt.ReceiptBuilder
import setShopOperateSetting.BlankTextChecker
import setShopOperateSetting.PrintContentUtils
import setShopOperateSetting.TextAlignUtils
import com.starmicronics.stario10.starxpandcommand.DocumentBuilder
import com.starmicronics.stario10.starxpandcommand.DrawerBuilder
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandBuilder
import com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter
import reporting.ErrorReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object PrinterService {

    /**
     * Shared status singleton. reportStatus and reportStatusFlagged forward to it, and printModels
     * marks a task as not successful through it before printing on non-universal, non-star brands.
     */
    val statusManager = PrinterStatusManager.Companion.getInstance()

    /**
     * Holds one lock per device serial, created on demand by getDeviceLock. The map is only read
     * or written while mapLock is held.
     */
    private val deviceLocks = mutableMapOf<String, ReentrantLock>()
    private val mapLock = ReentrantLock()

    /**
     * 局域网打印机待发送的打印数据
     */
    private val pendingPrints by lazy {
        // Keyed by device serial. Each entry holds one merged byte array per printText call,
        // appended in call order. finishPrint joins them into a single send and then removes the
        // key.
        mutableMapOf<String, MutableList<ByteArray>>()
    }

    /**
     * Built once, when the object is first used: a centred, bold "[Reprint]" line at scale 1,
     * flattened into one byte array. It is attached as orderNoData to every universal job built by
     * printModels.
     */
    val reprintTag: ByteArray = ByteArrayUtils.byteArraysToBytes(
        PrintContentUtils.buildModelCommands(
            CommonPrintModel(
                content = "[Reprint]",
                scaleWidth = 1,
                scaleHeight = 1,
                align = "center",
                bold = true
            )
        ).toTypedArray()
    )

    var pollDelay = 0L

    /**
     * Backed by a one-thread pool, so every coroutine launched here runs strictly after the
     * previous one. This covers non-universal model printing and Star cash-drawer jobs. Blocking
     * inside one job, such as the five-second printSlot wait, delays every later job.
     */
    private val ioScope =
        CoroutineScope(Executors.newFixedThreadPool(1).asCoroutineDispatcher())

    /**
     * Separate Dispatchers.IO scope; work launched here does not share the one-at-a-time ordering
     * of ioScope.
     */
    val backgroundScope = CoroutineScope(Dispatchers.IO)

    /** Main-thread scope for the connection events that screens collect. */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    fun getUiScope(): CoroutineScope = uiScope

    /**
     * Universal printers get two indexed commands written in sequence under the same task id. Star
     * printers get a fresh connection on ioScope that is opened, sent a command and closed. Any
     * other brand calls openCash on its existing connection, and a failure drops that connection.
     */
    fun openCashDrawer(deviceSn: String, brand: String, taskId: String, connectType: String) {
        when (brand) {
            "universal" -> {
                // The two commands differ only in the first argument, 0 then 1. Both are sent
                // whatever happens to the first, because writeBytes reports IOExceptions instead
                // of rethrowing them.
                val buffer1 = PrinterCommands.buildIndexedCommand(0, 0x3C, 0xFF)
                writeBytes(buffer1, deviceSn, taskId)
                val buffer2 = PrinterCommands.buildIndexedCommand(1, 0x3C, 0xFF)
                writeBytes(buffer2, deviceSn, taskId)
            }

            "star" -> connectStarPrinter(deviceSn, connectType)
            else -> {
                // If findConnection returns null, the safe calls skip the drawer command without
                // any report.
                val connection = PrinterConnectionService.findConnection(brand)

                try {
                    connection?.printer?.openCash()
                } catch (e: Exception) {
                    connection?.disconnect()
                }
            }
        }
    }

    /**
     * Prints one line of text on the chosen brand. For a universal printer on a non-LAN serial,
     * each command is written at once under its own derived task id. For a LAN serial, the
     * commands are merged and queued in pendingPrints until finishPrint. imin splits the text into
     * columns, and other brands print one styled line on their connection.
     */
    fun printText(
        content: String,
        locale: String,
        scaleWidth: Int,
        scaleHeight: Int,
        align: String,
        bold: Boolean,
        deviceSn: String,
        brand: String,
        paperType: String,
        rowWeight: Int,
        blankSize: Int,
        taskId: String,
    ) {
        // Only a warning report (isError = false); bitmap paper mode still continues through the
        // text command path below.
        if (brand == "universal" && paperType == "bitmap") {
            ErrorReporter.report("print", mapOf(
                "func" to "AssemblePrinterService.print(text)",
                "note" to "printer_mode_bitmap using ESC/POS text path — verify caller pipeline",
                "deviceSn" to deviceSn,
                "brand" to brand,
            ), upload = false)
        }
        if (brand == "universal") {
            if (!StringChecks.isIpAddress(deviceSn)) {
                // taskId is a String, so taskId + 1 appends the digit. For taskId "T" the writes
                // are tagged T1 (init) and T2 (align), and the following writes take the next
                // suffixes.
                writeBytes(CommandBuffers.initBuffer(), deviceSn, taskId + 1)
                printAlignCommand(align, deviceSn, taskId + 2)
                val codePage = getCodePage(locale)
                val offset = getLocaleOffset(locale)
                // cmdIndex holds the last suffix used. Without bold, the text gets T3 and the feed
                // T4. With bold, bold gets T3 (cmdIndex set to 3), the text T4 and the feed T5.
                // The prefix increments keep every write's id distinct.
                var cmdIndex = 2
                if (bold) {
                    // Copied so that setting byte 2 to 1 here leaves the shared template from
                    // boldBuffer unchanged.
                    val buffer = CommandBuffers.boldBuffer().copyOf()
                    buffer[2] = 1
                    cmdIndex = 3
                    writeBytes(buffer, deviceSn, taskId + cmdIndex)
                }
                // buildTextCommand may return null. writeBytes then reports a buffer content error
                // for this non-LAN serial instead of sending anything.
                val textCmd = PrinterCommands
                    .buildTextCommand(content, codePage, offset, scaleWidth, scaleHeight, 0)
                writeBytes(textCmd, deviceSn, taskId + ++cmdIndex)
                writeBytes(CommandBuffers.feedBuffer(), deviceSn, taskId + ++cmdIndex)
            } else {
                // On the LAN path nothing is sent here. Init, alignment, optional bold, text and
                // feed are merged into one byte array and appended to this device's pending list.
                val buffers: MutableList<ByteArray> = mutableListOf(CommandBuffers.initBuffer())
                // Alignment byte 2 becomes 1 for "center", 2 for "right" and 0 for anything else,
                // the same values printAlignCommand uses.
                when (align) {
                    "center" -> {
                        CommandBuffers.alignBuffer()[2] = 1
                        buffers.add(CommandBuffers.alignBuffer())
                    }

                    "right" -> {
                        CommandBuffers.alignBuffer()[2] = 2
                        buffers.add(CommandBuffers.alignBuffer())
                    }

                    else -> {
                        CommandBuffers.alignBuffer()[2] = 0
                        buffers.add(CommandBuffers.alignBuffer())
                    }
                }

                val codePage = getCodePage(locale)
                val offset = getLocaleOffset(locale)
                if (bold) {
                    CommandBuffers.boldBuffer()[2] = 1
                    buffers.add(CommandBuffers.boldBuffer())
                }

                // A null text command is skipped, so the queued block then holds only init,
                // alignment, optional bold and feed.
                PrinterCommands
                    .buildTextCommand(
                        content,
                        codePage,
                        offset,
                        scaleWidth,
                        scaleHeight,
                        0,
                    )?.let {

                        buffers.add(it)
                    }

                buffers.add(CommandBuffers.feedBuffer())
                // The first call for a serial creates the list and later calls append to it, so
                // several printText calls end up in one send at finishPrint.
                if (pendingPrints.containsKey(deviceSn)) {
                    pendingPrints[deviceSn]?.add(
                        ByteArrayUtils.byteArraysToBytes(buffers.toTypedArray()),
                    )
                } else {
                    pendingPrints[deviceSn] = mutableListOf(
                        ByteArrayUtils.byteArraysToBytes(
                            buffers.toTypedArray(),
                        ),
                    )
                }
            }
        } else if (brand == "imin") {
            // With rowWeight above 1, the content holds one column per segment, separated by the
            // "~!!split!!~" marker. For example, "Tea~!!split!!~x2~!!split!!~5.00" with rowWeight
            // 3 gives three columns.
            val arrs = if (rowWeight > 1) {
                content.split("~!!split!!~")
            } else {
                listOf(content)
            }
            // One style is built per column. Text size is 24 at scale 0x0, 36 at 1x1 and 30
            // otherwise. With rowWeight 3 the columns align left, centre and right; a single
            // column is centred. blankSize is inverted: 0 becomes 1 and any other value becomes 0.
            val sub = ArrayList<FontStyle>()
            for (i in 0 until rowWeight) {
                sub.add(
                    FontStyle(
                        textSize = when {
                            scaleWidth == 0 && scaleHeight == 0 -> 24
                            scaleWidth == 1 && scaleHeight == 1 -> 36
                            else -> 30
                        },
                        scaleWidth = scaleWidth,
                        scaleHeight = scaleHeight,
                        bold = bold,
                        align = when {
                            rowWeight == 1 -> Align.CENTER
                            i == 0 -> Align.LEFT
                            i == rowWeight - 1 -> Align.RIGHT
                            else -> Align.CENTER
                        },
                        blankSize = if (blankSize == 0) 1 else 0,
                    ),
                )
            }
            // rowWeight is passed as the line count, so more than one column goes to printColTexts
            // and a single column to printLine.
            printTextLines(
                rowWeight,
                arrs.toTypedArray(),
                sub.toTypedArray(),
                IntArray(rowWeight) { 1 },
            )
        } else {
            // If findConnection returns null, the safe calls below skip printing without any
            // report.
            val connection = PrinterConnectionService.findConnection(brand)


            // "center" and any unknown align value both map to centre.
            val style = FontStyle(
                scaleWidth = scaleWidth,
                scaleHeight = scaleHeight,
                bold = bold,
                align = when {
                    align == "left" -> Align.LEFT
                    align == "right" -> Align.RIGHT
                    else -> Align.CENTER
                },
            )

            // Any exception from the printer drops the connection, and the text is not retried.
            try {
                connection?.printer?.initLine()
                connection?.printer?.printLine(content, style)
            } catch (e: Exception) {
                connection?.disconnect()
            }
        }
    }

    /**
     * Prints a whole receipt. Universal printers get one byte array, rendered as a bitmap when
     * needed and otherwise as a command list, sent through PrinterConnectionManager for LAN or
     * through writeBytes otherwise. Star printers go to StarPrinterController. Other brands print
     * each model on ioScope through their connection. paperSize 0 means 58, any other value 80.
     */
    fun printModels(
        models: List<CommonPrintModel>,
        deviceSn: String = "",
        brand: String,
        paperSize: Int = 0,
        connectType: String,
        shopId: String = "",
        orderId: String = "",
        subOrderId: String = "",
        printerTaskId: String? = "",
        id: Long? = 0,
        isRetry: Boolean = false,
        printMode: String = "text",
        printerResolution: String = "180dpi",
        blankSize: Int = 0,
    ) {
        if (brand == "universal") {
            // hasBlank is set when any Test row has blank text (as judged by BlankTextChecker) or
            // a non-blank arStr, or when any sub-model of another row has either. Such content
            // forces the bitmap path.
            var hasBlank = false
            // 判断是否有空白文本或 arStr 内容
            for (m in models) {
                when (m.type) {
                    CommonPrintType.Test -> {
                        if (BlankTextChecker.isBlankText(m.content)
                            || !m.arStr.isNullOrBlank()
                        ) {
                            hasBlank = true
                            break
                        }
                    }

                    else -> {
                        // Rows without sub-models are skipped. The inner loop stops at the first
                        // blank text; a non-blank arStr sets the flag without stopping the inner
                        // loop, and the outer loop breaks once the flag is set.
                        if (m.models.isEmpty()) continue
                        for (sub in m.models) {
                            if (BlankTextChecker.isBlankText(sub.content)) {
                                hasBlank = true
                                break
                            }
                            if (sub.arStr.isNullOrBlank()) continue
                            hasBlank = true
                        }
                        if (hasBlank) break
                    }
                }
            }

            // Bitmap rendering is chosen when it is requested, when blank or arStr content was
            // found, or when the locale checks report Arabic or Hebrew. For example, printMode
            // "text" with only plain rows on an English locale takes the command-list branch.
            val printData = if (printMode == "bitmap"
                || hasBlank
                || isArabicLocale()
                || isHebrewLocale()
            ) {
                // 升级为bitmap打印
                ReceiptBuilder.buildBytes(
                    models = models,
                    printerWidth = if (paperSize == 0) 58 else 80,
                    rtl = isRtlLocale(),
                    printerResolution = printerResolution,
                    descriptionCount = blankSize,
                )
            } else {
                ByteArrayUtils.byteArraysToBytes(
                    PrintContentUtils.buildCommandList(
                        models,
                        paperSize = if (paperSize == 0) 58 else 80,
                        resolution = printerResolution,
                        blankSize = blankSize
                    ).toTypedArray()
                )
            }

            // Always tagged with the lan connection type; only the connectType "lan" branch below
            // uses it.
            val printerInfo = PrinterInfoModel(
                sn = deviceSn,
                connectType = PrinterConnectType.lan,
                shopId = shopId,
            )

            // reportPrintStatus is false only when models is empty. The reprint tag travels with
            // every job as orderNoData.
            val printDataModel = PrintDataModel(
                orderId = orderId,
                subOrderId = subOrderId,
                data = printData,
                reportPrintStatus = models.isNotEmpty(),
                printerTaskId = printerTaskId,
                id = id,
                orderNoData = reprintTag
            )

            // 局域网打印机使用新的链接
            if (connectType == "lan") {
                PrinterConnectionManager.sendData(
                    printerInfo,
                    printDataModel,
                    printerTaskId,
                )
            } else {
                // Logs the first ten bytes in hex before the write, for example "0x01 0x02 ...".
                ErrorReporter.report("print", mapOf(
                    "func" to "AssemblePrinterService.write",
                    "phase" to "ready to write",
                    "orderId" to orderId,
                    "subOrderId" to subOrderId,
                    "deviceSn" to deviceSn,
                    "printerTaskId" to printerTaskId,
                    "connectType" to connectType,
                    "isRetry" to isRetry,
                    "printData" to printData?.take(10)?.joinToString(" ") { "0x%02X".format(it) }
                ))
                writeBytes(printData, deviceSn, printerTaskId, connectType = connectType, isRetry = isRetry)
            }
        } else if (brand == "star") {
            // Star printing, including connection handling, is handed over entirely to
            // StarPrinterController.
            StarPrinterController.launchPrintJob(
                models,
                deviceSn,
                paperSize,
                connectType,
                printerTaskId,
                printerResolution,
                blankSize
            )
        } else {
            // Runs on the single-thread ioScope, so models print in list order and jobs from
            // different calls never interleave. The task is first reported through
            // reportStatusFlagged as not successful.
            ioScope.launch {
                reportStatusFlagged(printerTaskId, false, deviceSn)
                val connection = PrinterConnectionService.findConnection(brand)

                for (model in models) {
                    when (model.type) {
                        CommonPrintType.Cut -> {
                            try {
                                // For tian_yu_big, a cut fills printSlot (capacity 1), printDone's
                                // callback empties it, and cutPaper is not called. If the slot is
                                // already full, add throws and the catch turns that into a
                                // disconnect. Other brands get printDone and then cutPaper.
                                if (brand == "tian_yu_big") {
                                    printSlot.add("")
                                }
                                connection?.printer?.printDone {
                                    if (brand == "tian_yu_big") {
                                        printSlot.clear()
                                    }
                                }
                                if (brand != "tian_yu_big") {
                                    connection?.printer?.cutPaper()
                                }
                            } catch (e: Exception) {
                                connection?.disconnect()
                            }
                        }

                        CommonPrintType.QRCode -> {
                            // imin takes the QR size from the model; other brands use 256 for both
                            // width and height.
                            val qrSize = if (brand == "imin") PrintContentUtils.getQrSize(model) else 256
                            val style = QRStyle(
                                qrSize = qrSize,
                                qrHeight = qrSize,
                                align = when (model.align) {
                                    "left" -> Align.LEFT
                                    "right" -> Align.RIGHT
                                    else -> Align.CENTER
                                },
                            )

                            try {
                                connection?.printer?.printQR(model.content, style)
                            } catch (e: Exception) {
                                connection?.disconnect()
                            }
                        }

                        CommonPrintType.Image -> {
                            PrintContentUtils.getBitmap(model)?.let { bitmap ->
                                var qrSize = 256
                                // The height is scaled for a 256-wide image and rounded up to a
                                // multiple of 8 by adding 7 and clearing the low three bits. A
                                // 500x300 bitmap gives 300*256/500 = 153, rounded to 160; a
                                // 100x100 bitmap gives 256, which stays 256. A null bitmap prints
                                // nothing.
                                val height = ((bitmap.height * qrSize / bitmap.width) + 7) and 0xFFFFFFF8.toInt()
                                val style = QRStyle(
                                    qrSize = qrSize,
                                    qrHeight = height,
                                    align = when (model.align) {
                                        "left" -> Align.LEFT
                                        "right" -> Align.RIGHT
                                        else -> Align.CENTER
                                    },
                                )

                                try {
                                    connection?.printer?.printBitmap(bitmap, style)
                                } catch (e: Exception) {
                                    connection?.disconnect()
                                }
                            }
                        }

                        else -> {
                            // While a cut is pending (slot full), the job waits up to five seconds
                            // for printDone's callback to empty the slot. On success, the slot is
                            // emptied again and the row prints; on timeout, the slot is cleared
                            // and this row is not printed. An empty slot means the row prints at
                            // once.
                            if (brand == "tian_yu_big") {
                                if (printSlot.isNotEmpty()) {
                                    if (printSlot.offer("", 5, TimeUnit.SECONDS)) {
                                        printSlot.clear()
                                        printCommonModel(model)
                                    } else {
                                        printSlot.clear()
                                    }
                                } else {
                                    printCommonModel(model)
                                }
                            } else if (brand == "imin") {
                                // For imin, blankSize is 1 when paperSize is 0 and 0 otherwise.
                                printBlock(model, if (paperSize == 0) 1 else 0)
                            } else {
                                val style = FontStyle(
                                    scaleWidth = model.scaleWidth,
                                    scaleHeight = model.scaleHeight,
                                    bold = model.bold,
                                    strikeThrough = model.strikeThrough,
                                    align = when (model.align) {
                                        "left" -> Align.LEFT
                                        "right" -> Align.RIGHT
                                        else -> Align.CENTER
                                    },
                                )
                                try {
                                    connection?.printer?.initLine()
                                    // leadingSpaces are put in front of the text from
                                    // PrintContentUtils.getText.
                                    connection?.printer?.printLine(model.leadingSpaces + PrintContentUtils.getText(model), style)
                                } catch (e: Exception) {
                                    connection?.disconnect()
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Universal printers receive init, centre alignment and the rasterised image as three separate
     * writes, with size passed to ImageRasterizer. Other brands print the bitmap on their
     * connection with size as the QR width, and a failure drops the connection.
     */
    fun printBitmap(mBitmap: Bitmap, size: Int = 256, deviceSn: String = "", brand: String, taskId: String = "") {
        if (brand == "universal") {
            writeBytes(CommandBuffers.initBuffer(), deviceSn, taskId)
            // This alignment write gets an empty task id, unlike the init and image writes around
            // it.
            printAlignCommand("center", deviceSn)
            val bitmap = ImageRasterizer.toRasterBytes(
                mBitmap,
                size,
                0
            )
            writeBytes(bitmap, deviceSn, taskId)
        } else {
            val connection = PrinterConnectionService.findConnection(brand)
            val style = QRStyle(qrSize = size, align = Align.CENTER)
            try {
                connection?.printer?.printBitmap(mBitmap, style)
            } catch (e: Exception) {
                connection?.disconnect()
            }
        }
    }

    /**
     * Forwards the task id and serial to the status manager as the currently printing job.
     */
    fun reportStatus(printerTaskId: String?, printSn: String) {
        statusManager.updatePrintingStatus(printerTaskId, printSn)
    }

    /**
     * Forwards a success flag for a task to the status manager; printModels calls it with false
     * before printing on other brands.
     */
    fun reportStatusFlagged(id: String?, success: Boolean, printSn: String) {
        statusManager.updatePrintResult(id, success, printSn)
    }

    /**
     * Prints one row on the tian_yu_big connection. A Tests row with exactly two sub-models
     * becomes two columns; any other count becomes three, and a missing second or third sub-model
     * turns into empty text with weight 1 and left alignment. Other types print as one line.
     * Left-aligned text goes through TextAlignUtils.leftAlignText, all other text is trimmed, and
     * unknown align values default to left here.
     */
    private fun printCommonModel(commonPrintModel: CommonPrintModel) {
        if (commonPrintModel.type == CommonPrintType.Tests) {
            if (commonPrintModel.models.size == 2) {
                // Text size follows the usual rule: 24 for scale 0x0, 36 for 1x1, and 30 for any
                // other pair such as 1x0. strikeThrough comes from the parent row, not from the
                // sub-model.
                val left = FontStyle(
                    textSize = when {
                        commonPrintModel.models[0].scaleWidth == 0 && commonPrintModel.models[0].scaleHeight == 0 -> 24
                        commonPrintModel.models[0].scaleWidth == 1 && commonPrintModel.models[0].scaleHeight == 1 -> 36
                        else -> 30
                    },
                    bold = commonPrintModel.models[0].bold,
                    strikeThrough = commonPrintModel.strikeThrough,
                    align = when (commonPrintModel.models[0].align) {
                        "right" -> Align.RIGHT
                        "center" -> Align.CENTER
                        else -> Align.LEFT
                    },
                )

                val leftContent = if (left.align == Align.LEFT) {
                    TextAlignUtils.leftAlignText(commonPrintModel.models[0].content)
                } else {
                    commonPrintModel.models[0].content.trim()
                }

                val right = FontStyle(
                    textSize = when {
                        commonPrintModel.models[1].scaleWidth == 0 && commonPrintModel.models[1].scaleHeight == 0 -> 24
                        commonPrintModel.models[1].scaleWidth == 1 && commonPrintModel.models[1].scaleHeight == 1 -> 36
                        else -> 30
                    },
                    bold = commonPrintModel.models[1].bold,
                    strikeThrough = commonPrintModel.strikeThrough,
                    align = when (commonPrintModel.models[1].align) {
                        "right" -> Align.RIGHT
                        "center" -> Align.CENTER
                        else -> Align.LEFT
                    },
                )

                printColumns(
                    arrayOf(
                        leftContent,
                        commonPrintModel.models[1].content.trim(),
                    ),
                    intArrayOf(commonPrintModel.models[0].rowWeight, commonPrintModel.models[1].rowWeight),
                    arrayOf(left, right),
                    brand = "tian_yu_big"
                )
            } else {
                // This branch is taken for one sub-model or for four or more, and extras beyond
                // the third are ignored. bold and align read models[0] directly, so it needs at
                // least one sub-model.
                val left = FontStyle(
                    textSize = when {
                        commonPrintModel.models.getOrNull(0)?.scaleWidth == 0
                            && commonPrintModel.models.getOrNull(0)?.scaleHeight == 0 -> 24
                        commonPrintModel.models.getOrNull(0)?.scaleWidth == 1
                            && commonPrintModel.models.getOrNull(0)?.scaleHeight == 1 -> 36
                        else -> 30
                    },
                    bold = commonPrintModel.models[0].bold,
                    strikeThrough = commonPrintModel.strikeThrough,
                    align = when (commonPrintModel.models[0].align) {
                        "right" -> Align.RIGHT
                        "center" -> Align.CENTER
                        else -> Align.LEFT
                    },
                )

                val leftContent = if (left.align == Align.LEFT) {
                    commonPrintModel.models.getOrNull(0)?.content?.let {
                        TextAlignUtils.leftAlignText(it)
                    }
                } else {
                    commonPrintModel.models.getOrNull(0)?.content?.trim()
                }

                val center = FontStyle(
                    textSize = when {
                        commonPrintModel.models.getOrNull(1)?.scaleWidth == 0
                            && commonPrintModel.models.getOrNull(1)?.scaleHeight == 0 -> 24
                        commonPrintModel.models.getOrNull(1)?.scaleWidth == 1
                            && commonPrintModel.models.getOrNull(1)?.scaleHeight == 1 -> 36
                        else -> 30
                    },
                    bold = BooleanUtils.orFalse(commonPrintModel.models.getOrNull(1)?.bold),
                    strikeThrough = commonPrintModel.strikeThrough,
                    align = when (commonPrintModel.models.getOrNull(1)?.align) {
                        "right" -> Align.RIGHT
                        "center" -> Align.CENTER
                        else -> Align.LEFT
                    },
                )

                val right = FontStyle(
                    textSize = when {
                        commonPrintModel.models.getOrNull(2)?.scaleWidth == 0
                            && commonPrintModel.models.getOrNull(2)?.scaleHeight == 0 -> 24
                        commonPrintModel.models.getOrNull(2)?.scaleWidth == 1
                            && commonPrintModel.models.getOrNull(2)?.scaleHeight == 1 -> 36
                        else -> 30
                    },
                    bold = BooleanUtils.orFalse(commonPrintModel.models.getOrNull(2)?.bold),
                    strikeThrough = commonPrintModel.strikeThrough,
                    align = when (commonPrintModel.models.getOrNull(2)?.align) {
                        "right" -> Align.RIGHT
                        "center" -> Align.CENTER
                        else -> Align.LEFT
                    },
                )

                printColumns(
                    arrayOf(
                        leftContent ?: "",
                        commonPrintModel.models.getOrNull(1)?.content?.trim() ?: "",
                        commonPrintModel.models.getOrNull(2)?.content?.trim() ?: "",
                    ),
                    intArrayOf(
                        commonPrintModel.models.getOrNull(0)?.rowWeight ?: 1,
                        commonPrintModel.models.getOrNull(1)?.rowWeight ?: 1,
                        commonPrintModel.models.getOrNull(2)?.rowWeight ?: 1,
                    ),
                    arrayOf(left, center, right),
                    "tian_yu_big"
                )
            }
        } else {
            // Rows that are not Tests print as a single line with the row's own style.
            val style = FontStyle(
                textSize = when {
                    commonPrintModel.scaleWidth == 0 && commonPrintModel.scaleHeight == 0 -> 24
                    commonPrintModel.scaleWidth == 1 && commonPrintModel.scaleHeight == 1 -> 36
                    else -> 30
                },
                bold = commonPrintModel.bold,
                strikeThrough = commonPrintModel.strikeThrough,
                align = when (commonPrintModel.align) {
                    "right" -> Align.RIGHT
                    "center" -> Align.CENTER
                    else -> Align.LEFT
                },
            )

            val text = if (style.align == Align.LEFT) {
                TextAlignUtils.leftAlignText(commonPrintModel.content)
            } else {
                commonPrintModel.content.trim()
            }

            val connection = PrinterConnectionService.findConnection("tian_yu_big")

            try {
                connection?.printer?.initLine()
                connection?.printer?.printLine(text, style)
            } catch (e: Exception) {
                connection?.disconnect()
            }
        }
    }

    /**
     * Prints one row of columns, with weights and styles matched by index, on the brand's
     * connection. A failure drops the connection.
     */
    fun printColumns(strs: Array<String>, rowWeight: IntArray, style: Array<FontStyle>, brand: String) {
        val connection = PrinterConnectionService.findConnection(brand)

        try {
            connection?.printer?.initLine()
            connection?.printer?.printColTexts(strs, rowWeight, style)
        } catch (e: Exception) {
            connection?.disconnect()
        }
    }

    /**
     * Copies the shared align template so that the byte set here never reaches other users.
     * Unknown tags fall back to left (0x00).
     */
    private fun printAlignCommand(alignTag: String, deviceSn: String, taskId: String = "") {
        val buffer = CommandBuffers.alignBuffer().copyOf()

        when (alignTag) {
            "left" -> buffer[2] = 0x00
            "center" -> buffer[2] = 0x01
            "right" -> buffer[2] = 0x02
            else -> buffer[2] = 0x00
        }
        writeBytes(buffer, deviceSn, taskId)
    }

    /**
     * A capacity-1 queue used as a flag for tian_yu_big: non-empty means a cut was issued and
     * printDone has not yet called back. Only ioScope jobs and the printDone callback touch it.
     */
    private val printSlot = ArrayBlockingQueue<String>(1)

    /**
     * Returns without connecting for connection types other than lan, usb and bluetooth. The
     * per-device mutex from StarPrinterController keeps this job from overlapping with other
     * holders of that serial's mutex.
     */
    private fun connectStarPrinter(deviceSn: String, connectType: String) {
        ioScope.launch {
            val interfaceType = when (connectType) {
                "lan" -> InterfaceType.Lan
                "usb" -> InterfaceType.Usb
                "bluetooth" -> InterfaceType.Bluetooth
                else -> return@launch
            }

            val mutex = StarPrinterController.getDeviceMutex(deviceSn)
            mutex.withLock {
                val printerManager = StarConnectionFactory.getPrinter(
                    deviceSn,
                    StarConnectionSettings(interfaceType, deviceSn),
                )

                try {
                    // Open, print and disconnect run in that order. Any failure while opening or
                    // printing is swallowed, and the finally block still closes the connection.
                    printerManager.open().await()
                    val builder = StarXpandCommandBuilder()
                    builder.addDocument(
                        DocumentBuilder()
                            .addDrawer(
                                DrawerBuilder()
                                    .actionOpen(
                                        OpenParameter(),
                                    ),
                            ),
                    )
                    printerManager.printCommand(builder.getCommands()).await()
                } catch (e: Exception) {
                    // 打印失败时忽略异常，连接在 finally 中关闭
                } finally {
                    printerManager.disconnectAsync().await()
                }
            }
        }
    }

    /**
     * Sends raw bytes to a universal printer. A LAN-address serial goes through
     * PrinterConnectionManager, with orderId as the model id; there a null array is dropped, but
     * an empty one is still sent. Other serials go to PrinterConnectionService.write when the array is
     * non-empty. Null or empty data and IOExceptions are reported to ErrorReporter instead of
     * thrown, while other exception types propagate.
     */
    fun writeBytes(data: ByteArray?, deviceSn: String = "", printerTaskId: String?, orderId: Long? = 0L, connectType: String = "", isRetry: Boolean = false) {
        if (StringChecks.isIpAddress(deviceSn)) {
            if (data != null) {
                PrinterConnectionManager.sendData(
                    PrinterInfoModel(
                        sn = deviceSn,
                        connectType = PrinterConnectType.lan
                    ),
                    PrintDataModel(
                        id = orderId,
                        data = data,
                        printerTaskId = printerTaskId
                    ),
                    printerTaskId
                )
            }
        } else {
            try {
                if (data != null && data.isNotEmpty()) {
                    PrinterConnectionService.write(data, deviceSn, printerTaskId, connectType,isRetry)
                } else {
                    ErrorReporter.report("print", mapOf(
                        "func" to "AssemblePrinterService.write",
                        "phase" to "buffer content exception",
                        "deviceSn" to deviceSn,
                        "printerTaskId" to printerTaskId,
                        "printData" to data?.take(10)?.joinToString(" ") { "0x%02X".format(it) }
                    ), upload = true)
                }
            } catch (e: IOException) {
                ErrorReporter.report("print", mapOf(
                    "func" to "AssemblePrinterService.write",
                    "phase" to "IOException",
                    "deviceSn" to deviceSn,
                    "printerTaskId" to printerTaskId,
                    "printData" to data?.take(10)?.joinToString(" ") { "0x%02X".format(it) }
                ), upload = true)
            }
        }
    }

    /**
     * Universal printers get a print-mode command built from 0x42, written only if the builder
     * returns non-null. tian_yu_big does nothing here; printModels handles its Cut rows through
     * printSlot and printDone. Other brands call cutPaper on their connection, and a failure drops
     * it.
     */
    fun cutPaper(deviceSn: String = "", brand: String, taskId: String = TicketIdGenerator.generateCode5555()) {
        when (brand) {
            "universal" -> {
                PrinterCommands.buildPrintModeCommand(0x42)?.let {
                    writeBytes(it, deviceSn, taskId)
                }
            }
            "tian_yu_big" -> {

            }
            else -> {
                val connection = PrinterConnectionService.findConnection(brand)

                try {
                    connection?.printer?.cutPaper()
                } catch (e: Exception) {
                    connection?.disconnect()
                }
            }
        }
    }

    /**
     * Ends a job. For a LAN universal printer it sends everything printText queued for the serial
     * as one joined array under taskId, and clears the queue even when nothing was queued. For a
     * non-LAN universal printer it writes a copy of the status template with byte 2 set to 0x30.
     * Other brands call printDone with an empty callback.
     */
    fun finishPrint(deviceSn: String = "", brand: String, taskId: String = TicketIdGenerator.generateCode6666()) {
        if (brand == "universal") {
            if (StringChecks.isIpAddress(deviceSn)) {
                pendingPrints[deviceSn]?.let {
                    PrinterConnectionManager.sendData(
                        PrinterInfoModel(sn = deviceSn, connectType = PrinterConnectType.lan),
                        PrintDataModel(data = ByteArrayUtils.byteArraysToBytes(it.toTypedArray()), printerTaskId = taskId),
                        taskId
                    )
                }
                pendingPrints.remove(deviceSn)
            } else {
                val statusBuffer = CommandBuffers.statusBuffer().copyOf()
                statusBuffer[2] = 0x30
                writeBytes(statusBuffer, deviceSn, taskId)
            }
        } else {
            val connection = PrinterConnectionService.findConnection(brand)

            try {
                connection?.printer?.printDone {}
            } catch (e: Exception) {
                connection?.disconnect()
            }
        }
    }

    /**
     * Used together with getCodePage. "tr" encodes text in cp857 with offset 61, "th" in cp874
     * with offset 26, and any other locale, including an empty one, uses GBK with offset 0.
     */
    fun getLocaleOffset(locale: String): Int = when (locale) {
        "tr" -> 61
        "th" -> 26
        else -> 0
    }

    private fun getCodePage(language: String): String = when (language) {
        "tr" -> "cp857"
        "th" -> "cp874"
        else -> "GBK"
    }

    /**
     * Unlike printCommonModel, unknown align values default to centre here, and blankSize is
     * copied as given.
     */
    private fun buildFontStyle(model: CommonPrintModel, blankSize: Int) = FontStyle(
        textSize = when {
            model.scaleWidth == 0 && model.scaleHeight == 0 -> 24
            model.scaleWidth == 1 && model.scaleHeight == 1 -> 36
            else -> 30
        },
        scaleWidth = model.scaleWidth,
        scaleHeight = model.scaleHeight,
        bold = model.bold,
        strikeThrough = model.strikeThrough,
        align = when (model.align) {
            "left" -> Align.LEFT
            "right" -> Align.RIGHT
            else -> Align.CENTER
        },
        blankSize = blankSize,
    )

    /**
     * Returns the same ReentrantLock for every call with the same serial, and an empty serial
     * shares the "default" lock. mapLock makes lookup and creation atomic, so two threads asking
     * at once cannot get different locks. Callers lock and unlock the returned lock themselves.
     */
    fun getDeviceLock(deviceSn: String): ReentrantLock {
        var lock: ReentrantLock
        mapLock.withLock {
            lock = deviceLocks.getOrPut(deviceSn.ifEmpty { "default" }) { ReentrantLock() }
        }
        return lock
    }

    /**
     * Handles imin rows. A Test row prints as one line with its leading spaces in front. A Tests
     * row prints its sub-models as columns weighted by each sub-model's rowWeight. Other types
     * print nothing.
     */
    private fun printBlock(model: CommonPrintModel, blankSize: Int) {
        if (model.type == CommonPrintType.Test) {
            printTextLines(
                1,
                arrayOf(model.leadingSpaces + model.content),
                arrayOf(buildFontStyle(model, blankSize)),
            )
        } else if (model.type == CommonPrintType.Tests) {
            printTextLines(
                model.models.size,
                model.models.map { it.leadingSpaces + it.content }.toTypedArray(),
                model.models.map {
                    buildFontStyle(it, blankSize)
                }.toTypedArray(),
                model.models.map { it.rowWeight }.toIntArray(),
            )
        }
    }

    /**
     * Always uses the imin connection. More than one line prints as columns with rowWeight; a
     * single line prints lines[0] with styles[0]. Any failure drops the connection.
     */
    private fun printTextLines(lineCount: Int, lines: Array<String>, styles: Array<FontStyle>, rowWeight: IntArray = intArrayOf(0)) {
        val connection = PrinterConnectionService.findConnection("imin")

        if (lineCount > 1) {
            try {
                connection?.printer?.printColTexts(lines, rowWeight, styles)
            } catch (e: Exception) {
                connection?.disconnect()
            }
        } else {
            try {
                connection?.printer?.printLine(
                    lines.first(),
                    styles.first(),
                )
            } catch (e: Exception) {
                connection?.disconnect()
            }
        }
    }

    fun checkConnection(deviceSn: String?, brand: String): Boolean {
        return PrinterConnectionService.isConnected(deviceSn, brand)
    }

    /**
     * True when the default locale lays out right to left, or when either locale check reports
     * Hebrew or Arabic.
     */
    fun isRtlLocale(): Boolean {
        val locale = Locale.getDefault()
        val direction = TextUtilsCompat.getLayoutDirectionFromLocale(locale)
        return direction == ViewCompat.LAYOUT_DIRECTION_RTL || isHebrewLocale()|| isArabicLocale()
    }

    /**
     * Reads the language of the locale from LanguageUtils.getAppliedLanguage() or LanguageUtils.getAppContextLanguage(), chosen by LanguageUtils.isAppliedLanguage(), and checks for
     * "iw", the Java code for Hebrew. Any exception counts as Hebrew, which sends universal
     * printModels jobs to bitmap rendering.
     */
    fun isHebrewLocale(): Boolean {
        return try {
            val locale = if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage()
            } else {
                LanguageUtils.getAppContextLanguage()
            }
            locale.language.lowercase().startsWith("iw")
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Same lookup as isHebrewLocale, but checks for "ar"; an exception also returns true.
     */
    fun isArabicLocale(): Boolean {
        return try {
            val locale = if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage()
            } else {
                LanguageUtils.getAppContextLanguage()
            }
            locale.language.lowercase().startsWith("ar")
        } catch (e: Exception) {
            true
        }
    }

}
