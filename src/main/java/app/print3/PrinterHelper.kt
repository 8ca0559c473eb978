/*
 * Turns receipt templates, order rows and amounts into calls on PrinterService, and finds and
 * connects the printers that will receive them. The row builders measure text in display cells and
 * fill columns with spaces; some brand values take other routes instead: imin gets one marked-up
 * string, and tian_yu_big gets a column call. Every text line goes through printText, which drops
 * empty content, swaps non-breaking spaces and adds the app language. printReceipts chooses the
 * connected printers and copy counts for a paper type, and autoConnectPrinter connects Bluetooth,
 * brand and USB printers at most once per five seconds. Most methods hold no state of their own;
 * autoConnectPrinter reads and writes the shared PrinterService.pollDelay timestamp.
 */
package app.print3

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.util.Log
import app.printer.BluetoothHelper
import app.printer2.PrinterService
import app.printer2.PrinterConnectionService
import app.print.TextFormatter
import util.BooleanUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.imin.library.IminSDKManager
import com.fensaren.data.printer.model.ReceiptTemplate
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.getMaxPaperWidth
import com.fensaren.hardware.common.FontStyle
import com.fensaren.hardware.common.enums.Align
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import printer.template.ReceiptTemplateUtils
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A Kotlin object, so all callers share one instance; state that lasts between calls is kept in
 * PrinterService and PrinterConnectionService, not here.
 */
object PrinterHelper {

    /** The helper itself: callers reach its members as PrinterHelper.instance.X. */
    val instance: PrinterHelper
        get() = this

    /**
     * footer setting
     */
    fun printFooter(
        templateModel: ReceiptTemplate,
        deviceSn: String,
        printerEntity: PrinterEntity?
    ) {
        // The image part always runs before the text part, and each part is gated by its own
        // include flag in the footer status. printHeader follows the same steps for the header.
        templateModel.footer.status.run {
            if (ReceiptTemplateUtils.isPrintEnabled(this.include_image)) {
                val settings = templateModel.footer.image_setting
                // Blank lines are printed as a single space because printText skips empty content.
                // A missing image setting gives zero blank lines.
                repeat(settings?.blank_line_above ?: 0) {
                    printText(" ", deviceSn = deviceSn, brand = printerEntity?.printer_brand ?: "universal", paperType = printerEntity?.printer_mode ?: "text")
                }
                val base64Str = templateModel.footer.image_setting?.base_64_image ?: ""
                // A missing or undecodable image gives a null bitmap, so nothing is sent to the
                // printer, but the blank lines above have already been printed.
                val bmp = ReceiptTemplateUtils.decodeBase64Bitmap(base64Str)
                bmp?.also {
                    PrinterService.printBitmap(it, deviceSn = deviceSn, brand = printerEntity?.printer_brand ?: "universal")
                }
                // The printer's print_width goes into printSplitLine as page_width, where it
                // becomes the indent; the dash count comes from the paper width.
                if (templateModel.footer.image_setting?.split_line_below == true) {
                    printSplitLine(
                        deviceSn,
                        printerEntity?.print_width ?: 0,
                        printerEntity?.printer_brand ?: "universal",
                        printerEntity?.printer_mode ?: "text",
                        printerEntity
                    )
                }
            }
            if (ReceiptTemplateUtils.isPrintEnabled(this.include_text)) {
                repeat(templateModel.footer.text_setting?.blank_line_above ?: 0) {
                    printText(" ", deviceSn = deviceSn, brand = printerEntity?.printer_brand ?: "universal", paperType = printerEntity?.printer_mode ?: "text")
                }
                val textToPrint = templateModel.footer.text_setting?.text ?: ""
                // Template alignment values are mapped onto the three values printText accepts. A
                // null setting and any unknown value both print left-aligned.
                val alignment = when (templateModel.footer.text_setting?.alignment) {
                    "middle" -> "center"

                    "right" -> "right"

                    else -> "left"
                }
                printText(
                    textToPrint,
                    deviceSn = deviceSn,
                    brand = printerEntity?.printer_brand ?: "universal",
                    paperType = printerEntity?.printer_mode ?: "text",
                    align = alignment
                )
                if (templateModel.footer.text_setting?.split_line_below == true) {
                    printSplitLine(
                        deviceSn,
                        printerEntity?.print_width ?: 0,
                        printerEntity?.printer_brand ?: "universal",
                        printerEntity?.printer_mode ?: "text",
                        printerEntity
                    )
                }
            }
        }
    }

    /**
     * Thermal printer row generation method
     */
    fun printThreeColumnRow(
        name: String,
        num: String,
        price: String,
        deviceSn: String,
        printerEntity: PrinterEntity? = null,
        bold: Boolean = false,
        isCenter: Boolean = false
    ) {
        // A null printer entity counts as brand "universal" with print_width 0, so it falls
        // through to the padded plain-text branch.
        val printerBrand = printerEntity?.printer_brand ?: "universal"
        val printWidth = printerEntity?.print_width ?: 0
        if (printerBrand == "tian_yu_big") {
            val fontStyle = arrayOf(
                FontStyle(
                    align = Align.LEFT
                ), // column 1 left alignment
                FontStyle(
                    align = Align.CENTER
                ), // column 2 center alignment
                FontStyle(
                    align = Align.RIGHT
                ) // column 3 right alignment
            )

            // The column widths here are fixed and do not depend on the printer entity; the bold
            // flag does not reach this branch.
            PrinterService.printColumns(
                arrayOf(name, num, price),
                intArrayOf(22, 26, 15),
                fontStyle,
                printerBrand
            )
        } else if (printerBrand == "imin") {
            // The cells are joined with the split marker and spacing is set to 3, matching the
            // column count; print_width goes through as the indent.
            printText(
                "${name}~!!split!!~${num}~!!split!!~$price",
                deviceSn = deviceSn,
                brand = printerBrand,
                paperType = printerEntity?.printer_mode ?: "text",
                spacing = 3,
                indent = printWidth
            )
        } else if (isCenter) {
            // A centred row (a title between empty side cells) is printed as one centred line.
            printText("$name$num$price", align = "center", deviceSn = deviceSn, brand = printerBrand, paperType = printerEntity?.printer_mode ?: "text", bold = bold)
        } else {
            // Padded layout on a 48-cell paper: the name is padded to 21 cells (48 × 0.45 = 21.6,
            // truncated), and then quantity plus price is padded to 26 cells (48 × 0.55 = 26.4).
            // The total row is 47 cells. Example: "Tea", "2", "5.00" gives "Tea" plus 18 spaces,
            // "2" plus 21 spaces, then "5.00".
            val row = StringBuilder()
            // column 1
            row.append(name)
            // A name wider than its column gets no padding (appendPadding adds nothing for a
            // negative gap), so the quantity follows it directly and the columns shift.
            appendPadding((getPaperWidth(printerEntity) * 0.45).toInt(), name.displayWidth(), row)

            // column 2
            row.append(num)
            // The second gap takes away the widths of both quantity and price, so the price ends
            // at the right edge of the 55% span.
            appendPadding((getPaperWidth(printerEntity) * 0.55).toInt(), (num.displayWidth() + price.displayWidth()), row)

            // column 3
            row.append(price)
            println(row.toString())
            printText(row.toString(), deviceSn = deviceSn, brand = printerBrand, paperType = printerEntity?.printer_mode ?: "text", bold = bold)
        }
    }

    /**
     * The name / quantity / subtotal heading above a dish list, in the same columns as its rows.
     */
    fun printColumnHeader(
        columnLeft: String,
        columnMiddle: String,
        columnRight: String,
        deviceSn: String,
        printerEntity: PrinterEntity? = null
    ) {
        // The header goes through the same three-column path with the default bold and centring,
        // so it lines up with rows printed by printThreeColumnRow.
        printThreeColumnRow(columnLeft, columnMiddle, columnRight, deviceSn, printerEntity)
    }

    /**
     * header setting
     */
    fun printHeader(
        templateModel: ReceiptTemplate,
        deviceSn: String,
        printerEntity: PrinterEntity?
    ) {
        // Same order as printFooter: first the image with its blank lines and optional split line,
        // then the text with its own.
        templateModel.header.status.run {
            if (ReceiptTemplateUtils.isPrintEnabled(this.include_image)) {
                // image
                repeat(templateModel.header.image_setting?.blank_line_above ?: 0) {
                    printText(" ", deviceSn = deviceSn, brand = printerEntity?.printer_brand ?: "universal", paperType = printerEntity?.printer_mode ?: "text")
                }
                val base64Str = templateModel.header.image_setting?.base_64_image ?: ""
                val bmp = ReceiptTemplateUtils.decodeBase64Bitmap(base64Str)
                bmp?.also {
                    PrinterService.printBitmap(it, deviceSn = deviceSn, brand = printerEntity?.printer_brand ?: "universal")
                }
                if (templateModel.header.image_setting?.split_line_below == true) {
                    printSplitLine(
                        deviceSn,
                        printerEntity?.print_width ?: 0,
                        printerEntity?.printer_brand ?: "universal",
                        printerEntity?.printer_mode ?: "text",
                        printerEntity
                    )
                }
            }
            if (ReceiptTemplateUtils.isPrintEnabled(this.include_text)) {
                // text
                repeat(templateModel.header.text_setting?.blank_line_above ?: 0) {
                    printText(" ", deviceSn = deviceSn, brand = printerEntity?.printer_brand ?: "universal", paperType = printerEntity?.printer_mode ?: "text")
                }
                val textToPrint = templateModel.header.text_setting?.text ?: ""
                val alignment = when (templateModel.header.text_setting?.alignment) {
                    "middle" -> "center"

                    "right" -> "right"

                    else -> "left"
                }
                printText(
                    textToPrint,
                    deviceSn = deviceSn,
                    brand = printerEntity?.printer_brand ?: "universal",
                    paperType = printerEntity?.printer_mode ?: "text",
                    align = alignment
                )
                if (templateModel.header.text_setting?.split_line_below == true) {
                    printSplitLine(
                        deviceSn,
                        printerEntity?.print_width ?: 0,
                        printerEntity?.printer_brand ?: "universal",
                        printerEntity?.printer_mode ?: "text",
                        printerEntity
                    )
                }
            }
        }
    }

    /**
     * Thermal printer row generation method for standard
     */
    fun printFourColumnRow(
        mealNumber: String,
        amount: String,
        tips: String,
        total: String,
        suffix: String = "",
        mealNumberSize: Int = 7,
        paymentModeSize: Int = 11,
        tipSize: Int = 15,
        totalAmountSize: Int = 11,
        extraLine: Boolean = false,
        TextSmallWidth: Int = 0,
        TextSmallHeight: Int = 0,
        deviceSn: String,
        printerEntity: PrinterEntity? = null,
        isTable: Boolean = false
    ) {
        // Only a non-null entity whose print_width is exactly 0 stops the row; a null entity gives
        // null == 0, which is false, so the row is printed.
        if (printerEntity?.print_width == 0) return
        val row = StringBuilder()
        // Table mode left-aligns each cell and appends the " |" separator; otherwise each cell is
        // right-aligned. The last cell gets no separator in either mode.
        if (isTable) {
            row.append(padEndWithMark(mealNumber, mealNumberSize, " |"))
            row.append(padEndWithMark(amount, paymentModeSize, " |"))
            row.append(padEndWithMark(tips, tipSize, " |"))
            row.append(padEndWithMark(total, totalAmountSize, ""))
        } else {
            // Example with the default size 7: "12" becomes 4 spaces + "12" + " |". A cell too
            // wide for its size is returned bare, with no separator.
            row.append(padStartWithMark(mealNumber, mealNumberSize, " |"))
            row.append(padStartWithMark(amount, paymentModeSize, " |"))
            row.append(padStartWithMark(tips, tipSize, " |"))
            row.append(padStartWithMark(total, totalAmountSize, ""))
        }

        println(row.toString())

        Log.d("row.toString()", "row.toString() $row")

        // The extraLine flag is passed as bold; the font scale comes from TextSmallWidth and
        // TextSmallHeight.
        PrinterHelper.printText(
            row.toString(),
            fontWidth = TextSmallWidth,
            fontHeight = TextSmallHeight,
            bold = extraLine,
            deviceSn = deviceSn,
            brand = printerEntity?.printer_brand ?: "universal",
            paperType = printerEntity?.printer_mode ?: "text"
        )
    }

    /**
     * Prints a name / quantity / price row; the name is wrapped and the remaining lines follow the row
     */
    fun printItemWithWrap(
        name: String,
        num: String,
        price: String,
        suffix: String = "",
        ratioA: Double = 0.53,
        ratioB: Double = 0.16,
        ratioC: Double = 0.31,
        bold: Boolean = false,
        TextSmallWidth: Int = 0,
        TextSmallHeight: Int = 0,
        deviceSn: String,
        printerEntity: PrinterEntity? = null
    ) {
        val printerBrand = printerEntity?.printer_brand ?: "universal"
        val printWidth = printerEntity?.print_width ?: 0
        val paperWidth = getPaperWidth(printerEntity)
        // On 48-cell paper the default ratios give columnA 25 (25.44), columnB 7 (7.68) and
        // columnC 14 (14.88), all truncated.
        val columnA = (paperWidth * ratioA).toInt()
        var columnB = (paperWidth * ratioB).toInt()
        var columnC = (paperWidth * ratioC).toInt()
        // The imin and tian_yu_big branches print the whole row through their own paths and
        // return, so wrapping and suffix handling below never run for them.
        when (printerBrand) {
            "imin" -> {
                printText(
                    "${name}~!!split!!~${num}~!!split!!~$price",
                    fontWidth = TextSmallWidth,
                    fontHeight = TextSmallHeight,
                    bold = bold,
                    deviceSn = deviceSn,
                    brand = printerBrand,
                    paperType = printerEntity?.printer_mode ?: "text",
                    spacing = 3,
                    indent = printWidth
                )
                return
            }

            "tian_yu_big" -> {
                val fontStyle = arrayOf(
                    FontStyle(
                        scaleWidth = TextSmallWidth,
                        scaleHeight = TextSmallHeight,
                        bold = bold,
                        align = Align.LEFT
                    ), // column 1 left alignment
                    FontStyle(
                        scaleWidth = TextSmallWidth,
                        scaleHeight = TextSmallHeight,
                        bold = bold,
                        align = Align.CENTER
                    ), // column 2 center alignment
                    FontStyle(
                        scaleWidth = TextSmallWidth,
                        scaleHeight = TextSmallHeight,
                        bold = bold,
                        align = Align.RIGHT
                    ) // column 3 right alignment
                )

                PrinterService.printColumns(
                    arrayOf(name, num, price),
                    intArrayOf(columnA, columnB, columnC),
                    fontStyle,
                    printerBrand
                )
                return
            }

            "tian_yu" -> {
                // For tian_yu the price column is one cell narrower, which moves the price one
                // cell left.
                columnC--
            }
        }
        // The name's leading whitespace is counted so that its length, plus the suffix length, can
        // go to wrapText. An all-whitespace name has no non-space index, so the whole name counts
        // as prefix.
        val firstNonSpaceIndex = name.indexOfFirst { !it.isWhitespace() }
        val prefixSpaces =
            if (firstNonSpaceIndex == -1) name else name.substring(0, firstNonSpaceIndex)
        // The returned list must be mutable, because its first element is taken out below and the
        // remaining elements become continuation lines.
        val nameItems =
            TextFormatter.wrapText(name, false, columnA, prefixSpaces.length + suffix.length)
        val row = StringBuilder()

        // column 1: the first wrapped line goes into the row, the rest are printed below it
        if (nameItems.isNotEmpty()) {
            // The first wrapped line is padded to columnA. If wrapText returns nothing, the row
            // starts directly with the quantity.
            val firstItem = nameItems.removeFirst()
            row.append(firstItem)
            appendPadding(columnA, firstItem.displayWidth(), row)
        }

        // The quantity is written with one leading space. columnB is then reduced by one to pay
        // for that space, so the quantity column still takes columnB cells.
        row.append(" $num")
        columnB--
        appendPadding(columnB, num.displayWidth(), row)
        // The price is right-aligned within columnC. Ignoring overflow, the row spans columnA +
        // columnB + columnC cells: 25 + 7 + 14 = 46 on 48-cell paper.
        appendPadding(columnC, price.displayWidth(), row)
        row.append(price)
        printText(
            row.toString(),
            fontWidth = TextSmallWidth,
            fontHeight = TextSmallHeight,
            bold = bold,
            deviceSn = deviceSn,
            brand = printerBrand,
            paperType = printerEntity?.printer_mode ?: "text"
        )
        nameItems.forEach {
            // Each continuation line of the name is printed on its own, after the row, with the
            // suffix placed in front when the suffix is non-empty.
            val nameStr = if (suffix.isNotEmpty() == true) suffix + it else it
            printText(
                nameStr,
                fontWidth = TextSmallWidth,
                fontHeight = TextSmallHeight,
                bold = bold,
                deviceSn = deviceSn,
                brand = printerBrand,
                paperType = printerEntity?.printer_mode ?: "text"
            )
        }
    }

    /**
     * Prints a left / right row; the left text is wrapped and the remaining lines follow the row
     */
    fun printTwoColumnRow(
        left: String, right: String, bold: Boolean = false, TextSmallWidth: Int = 0,
        TextSmallHeight: Int = 0, deviceSn: String, printerEntity: PrinterEntity? = null
    ) {
        // A row whose sides are both blank prints nothing at all, not even an empty line.
        if (left.isBlank() && right.isBlank()) return
        val printerBrand = printerEntity?.printer_brand ?: "universal"
        val printWidth = printerEntity?.print_width ?: 0
        // columnA (58% of the paper, 27 cells at width 48) is used only as the wrap width for the
        // left text. columnB is the full paper width, and the first line is padded to it.
        val columnA = (getPaperWidth(printerEntity) * 0.58).toInt()
        var columnB = getPaperWidth(printerEntity)
        when (printerBrand) {
            "imin" -> {
                printText(
                    "${left}~!!split!!~${right}",
                    fontWidth = TextSmallWidth,
                    fontHeight = TextSmallHeight,
                    bold = bold,
                    deviceSn = deviceSn,
                    brand = printerBrand,
                    paperType = printerEntity?.printer_mode ?: "text",
                    spacing = 2,
                    indent = printWidth
                )
                return
            }

            "tian_yu_big" -> {
                val fontStyle = arrayOf(
                    FontStyle(
                        scaleWidth = TextSmallWidth,
                        scaleHeight = TextSmallHeight,
                        bold = bold,
                        align = Align.LEFT
                    ), // column 1 left alignment
                    FontStyle(
                        scaleWidth = TextSmallWidth,
                        scaleHeight = TextSmallHeight,
                        bold = bold,
                        align = Align.RIGHT
                    ) // column 2 right alignment
                )

                // Fixed widths, as in printThreeColumnRow; they do not follow the printer's paper
                // width.
                PrinterService.printColumns(
                    arrayOf(left, right),
                    intArrayOf(28, 48),
                    fontStyle,
                    printerBrand
                )
                return
            }

            "tian_yu" -> {
                columnB--
            }
        }
        val firstNonSpaceIndex = left.indexOfFirst { !it.isWhitespace() }
        val prefixSpaces =
            if (firstNonSpaceIndex == -1) left else left.substring(0, firstNonSpaceIndex)
        // Only the left text is wrapped; the right text is printed whole on the first line.
        val column1Items = TextFormatter.wrapText(left, false, columnA, prefixSpaces.length)
        val row = StringBuilder()
        if (column1Items.isNotEmpty()) {
            val firstItem = column1Items.removeFirst()
            row.append(firstItem)
            // Padding fills the gap so that left + spaces + right = columnB. Example at 48 cells:
            // "Subtotal" (8) and "12.00" (5) get 35 spaces between them.
            appendPadding(columnB, firstItem.displayWidth() + right.displayWidth(), row)
        }

        // If wrapping produced no lines, the right text is printed without any padding.
        row.append(right)
        printText(
            row.toString(),
            fontWidth = TextSmallWidth,
            fontHeight = TextSmallHeight,
            bold = bold,
            deviceSn = deviceSn,
            brand = printerBrand,
            paperType = printerEntity?.printer_mode ?: "text"
        )
        column1Items.forEach {
            printText(
                it,
                fontWidth = TextSmallWidth,
                fontHeight = TextSmallHeight,
                bold = bold,
                deviceSn = deviceSn,
                brand = printerBrand,
                paperType = printerEntity?.printer_mode ?: "text"
            )
        }
    }

    /**
     * Appends width − itemWidth spaces. When the item is as wide as the column or wider, the range
     * is empty and nothing is appended.
     */
    fun appendPadding(width: Int, itemWidth: Int, builder: StringBuilder) {
        for (i in 0 until (width - itemWidth))
            builder.append(" ")
    }

    /**
     * Converts an amount in cents to two decimal places; amounts above [size] are shown in thousands with a K suffix
     * @param number amount in cents
     * @param size threshold above which the K form is used
     * @return
     */
    fun formatAmount(number: Double?, size: Int): String {
        // A null amount gives an empty string, not "0.00".
        number ?: return ""
        // The input is in cents, so the comparisons below are made in whole currency units.
        val x = number.div(100) // cents to dollars
        var priceStr: String
        val pattern = "0.00"
        // DecimalFormat takes its symbols from the default locale and rounds half-even, so 1.23456
        // becomes "1.23".
        val df = DecimalFormat(pattern)  //Rounding Decimal Place
        // Three cases: above the threshold gives the K form, exactly at the threshold gives
        // Double.toString, and below it gives two decimals.
        if (x >= size) {
            if (x > size) {
                // Example with size 1000: 123456 cents → 1234.56 → 1.23456 thousands → "1.23".
                priceStr = df.format(x.div(1000))
                if (priceStr.contains(".")) {
                    val priceStrArr = priceStr.split(".")
                    if (priceStrArr[1].length == 2) {
                        // Only the first decimal digit is kept and the rest is cut off, not
                        // rounded, so "1.23" becomes "1.2K" and "1.29" also becomes "1.2K".
                        priceStr = priceStrArr[0] + "." + priceStrArr[1][0] + "K"
                    }
                } else {
                    // A result with no dot, as in a locale whose decimal separator is another
                    // character, gets " K" with a space instead.
                    priceStr = "$priceStr K"
                }
            } else {
                // Example: 100000 cents with size 1000 is exactly 1000.0, so the result is
                // "1000.0", not "1000.00".
                priceStr = x.toString()
            }

        } else {
            // Example: 1234 cents → 12.34 → "12.34".
            priceStr = df.format(x)
        }
        return priceStr
    }

    /**
     * Replaces non-breaking spaces with normal spaces
     */
    fun String.replaceNbsp(): String {
        return this.replace("\u00a0", " ")
    }

    fun getPaperWidth(printerEntity: PrinterEntity?): Int {
        // Without a printer entity the width is 48; with one, the width comes from
        // getMaxPaperWidth for the entity's brand.
        printerEntity ?: return 48
        return printerEntity.getMaxPaperWidth(printerEntity.printer_brand)
    }

    /**
     * Display width of a string: characters taking more than one byte in UTF-8 count as two
     */
    fun String.displayWidth(): Int = sumOf { char ->
        val cells: Int = if (char.toString().toByteArray(Charsets.UTF_8).size > 1) 2 else 1
        // Example: "A" is one byte and takes 1 cell; "é" is two bytes and a CJK character is
        // three, so each takes 2 cells.
        cells
    }


    /**
     * Printers with brand "universal" are skipped. For the other brands the connection is looked
     * up by brand, and the text is shown only when that printer reports LCD support.
     */
    fun showLcdText(printerEntityList: List<PrinterEntity>?, text: String, x: Long) {
        printerEntityList?.forEach { printerEntity ->
            val printerBrand = printerEntity.printer_brand
            if (printerBrand != "universal") {
                PrinterConnectionService.findConnection(printerBrand)?.also {
                    val starPrinter = it.printer
                    // The connection's printer may be null; in that case the support check does
                    // not pass and nothing is shown.
                    if (BooleanUtils.isTrue(starPrinter?.isSupportLcd())) {
                        it.printer!!.showLcdText(text, x)
                    }
                }
            }
        }
    }


    /**
     * Every scan-capable printer is asked to start scanning; the loop does not stop at the first
     * one that succeeds.
     */
    fun startScan(
        activity: Activity,
        printerList: List<PrinterEntity>?,
        scanType: String
    ): Boolean {
        var result = false
        printerList?.forEach { printerEntity ->
            val printerBrand = printerEntity.printer_brand
            if (printerBrand != "universal") {
                PrinterConnectionService.findConnection(printerBrand)?.also {
                    val starPrinter = it.printer
                    if (BooleanUtils.isTrue(starPrinter?.isSupportScan())) {
                        // The result becomes true when at least one printer reports that its scan
                        // started.
                        if (it.printer!!.startScan(activity, scanType))
                            result = true
                    }
                }
            }
        }
        return result
    }

    /**
     * "order" on "calrilio" gives customer_self_pick_up or customer_self_delivery by delivery
     * method. "order" on any other platform gives customer_delivery. Every other receipt type
     * gives kitchen_delivery.
     */
    fun resolveDeliveryReceiptType(
        receiptType: String,
        platform: String,
        deliveryMethod: String,
    ): String = when (receiptType) {
        "order" -> when (platform) {
            "calrilio" -> when (deliveryMethod) {
                "self_pick_up" -> "customer_self_pick_up"
                else -> "customer_self_delivery"
            }

            else -> "customer_delivery"
        }

        else -> "kitchen_delivery"
    }

    /**
     * The receipt name is checked first: checkout, remove_dish_receipt and preparation each give a
     * fixed type. Any other name maps from the order type and sub type.
     */
    fun resolvePrintType(printCondition:String,receiptName:String,customData: CustomData ): String {
        // The sub type is the fallback: an order/sub-type pair that matches no branch below
        // returns the sub type unchanged, or "" when it is null.
        var printType = customData.sub_type.orEmpty()
        if(receiptName == "checkout"){
            printType = "checkout"
        }else if(receiptName == "remove_dish_receipt"){
            printType = "kitchen_remove_dish"
        }else if(receiptName == "preparation"){
            // Preparation receipts for third-party, self-delivery and self-pick-up new orders
            // print as kitchen_delivery; all other print conditions print as kitchen_preparation.
            printType = when (printCondition) {
                "thirdparty_new_order",
                "thirdparty_new_order_input",
                "new_order_self_delivery",
                "new_order_self_pick" -> "kitchen_delivery"

                else -> "kitchen_preparation"
            }
        }else{
            val orderType  = customData.order_type
            val orderSubType = customData.sub_type

            if(orderType == "in_store"&&  orderSubType== "in_store") {
                printType = "customer_dine_in"
            }else if(orderType== "in_store" && orderSubType == "self_delivery") {
                printType = "customer_self_delivery"
            } else if(orderType== "in_store" && orderSubType == "take_away") {
                printType = "customer_take_away"
            } else if(orderType== "in_store" && orderSubType ==  "thirdparty_delivery_input"  || orderType == "online" && orderSubType == "thirdparty_sync") {
                printType = "customer_delivery"

            }else if(orderType == "online" && orderSubType == "self_pick_up") {
                printType = "customer_self_pick_up"
            }else if(orderType == "online" && orderSubType == "self_delivery") {
                printType = "customer_self_delivery"
            }else if(orderType == "online" && orderSubType ==  "manual_input") {
                printType = "customer_delivery"
            }
        }
        return  printType
    }

    /**
     * Collects the connected printers that print [paper_type] together with their copy counts,
     * then calls [onPrint] for each of them
     */
    suspend fun printReceipts(
        paper_type: String,
        printerList: List<PrinterEntity>?,
        includeNotPaperTypeOrderReceipt: Boolean? = false,
        onPrinterEmpty: (() -> Unit)? = null,
        onConnectedFailed: () -> Unit,
        onPrint: suspend (Int, String, PrinterEntity, KitchenSetting?) -> Unit,
    ) {
        // A null or empty list calls only onPrinterEmpty, which may be absent; onConnectedFailed
        // is not called in this case.
        if (printerList.isNullOrEmpty()) {
            onPrinterEmpty?.invoke()
            return
        }
        // These three lists are parallel: each collected entry adds exactly one element to each
        // list, so a single index finds the printer, its copy count and its kitchen setting.
        val connectedPrinterList = mutableListOf<PrinterEntity>()
        val countList = mutableListOf<Int>()
        val kitchenSettingList = mutableListOf<KitchenSetting?>()
        // A printer is added once per matching receipt setting with a non-zero count, so two
        // matching entries put the same printer in the lists twice.
        printerList.forEach { printerEntity ->
            if (paper_type in arrayOf(
                    "kitchen_delivery",
                    "kitchen_preparation",
                    "remove_dish_receipt"
                )
            ) {
                // Kitchen paper types read only the first kitchen setting of each printer; a
                // printer with no kitchen setting list is skipped.
                printerEntity.print_setting.kitchen_setting_list?.getOrNull(0)?.also { kitchenSettings ->
                    kitchenSettings.receipt_setting?.filter { it.paper_type == paper_type }?.forEach {
                        if (it.count != 0) {
                            // LAN printers go through PrinterConnectionManager; all other
                            // connection types are checked through PrinterService.checkConnection.
                            if (printerEntity.printer_type == "lan") {
                                // A LAN printer that is already connected is collected directly;
                                // otherwise it is collected from the success callback of
                                // checkConnected.
                                if (!PrinterConnectionManager.isConnected(printerEntity.sn)) {
                                    // The entry is added only when the success callback runs; the
                                    // failure callback adds nothing, so that printer gets no
                                    // onPrint call.
                                    PrinterConnectionManager.checkConnected(
                                        PrinterInfoModel(
                                            printerEntity.sn,
                                            PrinterConnectType.lan
                                        ), false,
                                        {
                                            connectedPrinterList.add(printerEntity)
                                            countList.add(it.count)
                                            kitchenSettingList.add(null)
                                        },
                                        {
                                        }
                                    )
                                } else {
                                    connectedPrinterList.add(printerEntity)
                                    countList.add(it.count)
                                    kitchenSettingList.add(null)
                                }
                            } else {
                                val isConnected = PrinterService.checkConnection(
                                    printerEntity.sn,
                                    printerEntity.printer_brand
                                )
                                if (isConnected) {
                                    LogUtils.d(printerEntity.device_name + " print ")
                                    connectedPrinterList.add(printerEntity)
                                    countList.add(it.count)
                                    // Only a non-LAN kitchen printer passes its KitchenSetting to
                                    // onPrint; every other kind of entry passes null.
                                    kitchenSettingList.add(kitchenSettings)
                                } else {
                                    LogUtils.d(printerEntity.device_name + " connect failed ")
                                }
                            }
                        }
                    }
                }
            } else {
                // Other paper types read the first order setting, with the same count, LAN and
                // connection rules as the kitchen path.
                printerEntity.print_setting.order_setting_list?.getOrNull(0)?.also { orderSetting ->
                    orderSetting.receipt_setting?.filter { it.paper_type == paper_type }
                        ?.forEach {
                            if (it.count != 0) {
                                if (printerEntity.printer_type == "lan") {
                                    if (!PrinterConnectionManager.isConnected(printerEntity.sn)) {
                                        PrinterConnectionManager.checkConnected(
                                            PrinterInfoModel(
                                                printerEntity.sn,
                                                PrinterConnectType.lan
                                            ), false,
                                            {
                                                connectedPrinterList.add(printerEntity)
                                                countList.add(it.count)
                                                kitchenSettingList.add(null)
                                            },
                                            {
                                            }
                                        )
                                    } else {
                                        connectedPrinterList.add(printerEntity)
                                        countList.add(it.count)
                                        kitchenSettingList.add(null)
                                    }
                                } else {
                                    val isConnected = PrinterService.checkConnection(
                                        printerEntity.sn,
                                        printerEntity.printer_brand
                                    )
                                    if (isConnected) {
                                        LogUtils.d(printerEntity.device_name + " print ")
                                        connectedPrinterList.add(printerEntity)
                                        countList.add(it.count)
                                        kitchenSettingList.add(null)
                                    } else {
                                        LogUtils.d(printerEntity.device_name + " connect failed ")
                                    }
                                }
                            }
                        }
                    // When the caller allows it, a connected printer whose order setting has no
                    // entry for this paper type is still collected, with one copy.
                    if (BooleanUtils.isTrue(includeNotPaperTypeOrderReceipt) && BooleanUtils.isTrue(orderSetting.receipt_setting?.filter { it.paper_type == paper_type }
                            ?.isEmpty())
                    ) {
                        val isConnected = PrinterService.checkConnection(
                            printerEntity.sn,
                            printerEntity.printer_brand
                        )
                        if (isConnected) {
                            LogUtils.d(printerEntity.device_name + " print ")
                            connectedPrinterList.add(printerEntity)
                            countList.add(1)
                            kitchenSettingList.add(null)
                        } else {
                            LogUtils.d(printerEntity.device_name + " connect failed ")
                        }
                    }
                }
            }
        }
        // When nothing is collected, onConnectedFailed is called and onPrint is never invoked.
        if (connectedPrinterList.isEmpty()) {
            onConnectedFailed()
            return
        }
        // onPrint is a suspend call, so printers are served one after another, in the order they
        // were collected.
        connectedPrinterList.forEachIndexed { index, printerEntity ->
            onPrint(countList[index], printerEntity.sn, printerEntity, kitchenSettingList[index])
        }
    }

    /**
     * 连接蓝牙设备
     * @param bluetoothDevices 需要连接的设备（未连接的设备）
     */
    private fun connectBluetoothDevices(bluetoothDevices: List<BluetoothDevice>, onFailed: () -> Unit) {
        // Devices whose addresses already have a connection are skipped; each remaining device is
        // connected on its own and gets the same onFailed callback.
        bluetoothDevices.forEach { device ->
            if (!PrinterService.checkConnection(
                    device.address,
                    "universal"
                )
            ) {
                PrinterHelper.connectBluetoothDevice(device, onFailed = onFailed)
            }
        }
    }

    /**
     * Both callbacks are optional and are passed straight on to
     * PrinterConnectionService.connectBluetooth.
     */
    fun connectBluetoothDevice(
        device: BluetoothDevice,
        onConnected: (() -> Unit)? = null,
        onFailed: (() -> Unit)? = null,
    ) {
        PrinterConnectionService.connectBluetooth(
            device,
            onFail = onFailed,
            onSuccess = onConnected
        )
    }

    /**
     * 自动连接printerList中的打印机
     */
    @SuppressLint("MissingPermission")
    suspend fun autoConnectPrinter(
        printerList: List<PrinterEntity>,
        onFailed: () -> Unit,
    ) = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher. The shared PrinterService.pollDelay timestamp limits the work
        // to one pass per 5000 ms, whichever caller triggers it.
        val currentTime = System.currentTimeMillis()
        if (currentTime - PrinterService.pollDelay >= 5000L) {
            // The timestamp is updated before any connection attempt, so a call that fails still
            // blocks new attempts for the next five seconds.
            PrinterService.pollDelay = System.currentTimeMillis()
            // Bluetooth printer connection
            if (BluetoothHelper.refreshAdapter() && BluetoothHelper.hasConnectPermission()) {
                val bluetoothDevices: MutableList<BluetoothDevice> = mutableListOf()
                if (printerList.isNotEmpty()) {
                    BluetoothHelper.getBondedDevices()?.forEach { device ->
                        printerList.forEach { printer ->
                            if (printer.printer_command_type == "universal_receipt") {
                                // A bonded device is matched to a printer when the printer's sn
                                // equals the device's hardware address and the printer is a
                                // universal-brand Bluetooth receipt printer.
                                if (printer.sn == device.address && printer.printer_type == "bluetooth" && printer.printer_brand == "universal")
                                    bluetoothDevices.add(device)
                            }
                        }
                    }
                    if (bluetoothDevices.isNotEmpty()) {
                        PrinterHelper.connectBluetoothDevices(bluetoothDevices, onFailed)
                    }
                }
            }
            // Brand printer connection, Star printers excluded
            printerList.forEach {
                // The brand connection is requested once for each matching printer entity, so two
                // entities of the same brand each trigger a request.
                if (it.printer_command_type == "universal_receipt"
                    && it.printer_brand != "universal" && it.printer_brand != "star"
                ) {
                    PrinterConnectionService.connectBrandAsync(it.printer_brand, onFailed)
                }
            }
            // Usb printer connection
            printerList.forEach { printerEntity ->
                if (printerEntity.printer_command_type == "universal_receipt"
                    && printerEntity.printer_brand == "universal" && printerEntity.printer_type == "usb"
                ) {
                    // USB connection is requested for universal-brand USB receipt printers only.
                    PrinterConnectionService.connectPrinterAsync(printerEntity)
                }
            }
        }
    }

    /**
     * Delegates to PrinterService.finishPrint for the device and brand.
     */
    fun reconnectPrinter(deviceSn: String, brand: String) {
        PrinterService.finishPrint(deviceSn, brand)
    }

    /**
     * One cell is held back before the mark. Example: "12" with totalLength 7 gives diff 4, so
     * "12" + 4 spaces + " |". An input wider than totalLength − 1 is returned bare, with no mark.
     */
    fun padEndWithMark(input: String, totalLength: Int, charToInsert: String): String {
        // Width is measured with TextFormatter.width here, while padStartWithMark counts
        // characters with input.length.
        val diff = (totalLength - (TextFormatter.width(input, false) + 1))
        if (diff < 0) return input
        return input + " ".repeat(diff) + charToInsert
    }

    fun padStartWithMark(input: String, totalLength: Int, charToInsert: String): String {
        // Example: "5" with totalLength 11 gives diff 9, so 9 spaces + "5" + the mark.
        val diff = (totalLength - (input.length + 1))
        if (diff < 0) return input
        // The literal " #" is left-aligned with its padding after it; every other input is
        // right-aligned.
        return if (input == " #")
            input + " ".repeat(diff) + charToInsert
        else
            " ".repeat(diff) + input + charToInsert
    }
    fun printSplitLine(
        deviceSn: String,
        page_width: Int,
        brand: String,
        paperType: String,
        printerEntity: PrinterEntity?
    ) {
        // The dash count comes from the paper width, 48 when the entity is null. The page_width
        // argument is used only as the indent.
        val line = "-".repeat(getPaperWidth(printerEntity))
        printText(line, deviceSn = deviceSn, brand = brand, paperType = paperType, indent = page_width)
    }


    /**
     * Two blank lines are fed before the cut; the short pause comes between the cut and
     * finishPrint.
     */
    fun feedPaper(deviceSn: String, brand: String, paperType: String) {
        printText(" ", deviceSn = deviceSn, brand = brand, paperType = paperType)
        printText(" ", deviceSn = deviceSn, brand = brand, paperType = paperType)
        PrinterService.cutPaper(deviceSn, brand)
        // An interrupted sleep is swallowed, and the finishing call still runs.
        try {
            Thread.sleep(100)
        }catch (e:Exception){

        }
        reconnectPrinter(deviceSn, brand)

    }

    /**
     * @param align align only use "left", "right" and "center"
     */
    fun printText(
        content: String,
        fontWidth: Int = 0,
        fontHeight: Int = 0,
        align: String? = "left",  // "left", "right"  "center"; null prints left-aligned
        bold: Boolean = false,
        deviceSn: String,
        brand: String,
        paperType: String,
        spacing: Int = 1,
        indent: Int = 0,
        taskId: String? = "",
    ) {
        // Empty content sends nothing to the printer, so callers that want a blank line pass a
        // single space.
        if (content.length > 0) {
            val text = content.replaceNbsp()
            // The language tag comes from the applied app language, then the app context language,
            // and is empty when neither is set.
            val language = LanguageUtils.getAppliedLanguage()?.language
                ?: LanguageUtils.getAppContextLanguage()?.language
                ?: ""
            PrinterService.printText(
                text,
                language,
                fontWidth,
                fontHeight,
                align ?: "left",
                bold,
                deviceSn,
                brand,
                paperType,
                spacing,
                indent,
                taskId ?: ""
            )
        }
    }


    /**
     * Every scan-capable printer handles the intent; when several return results, the last
     * non-empty map wins.
     */
    fun handleScanResult(printerList: List<PrinterEntity>?, intent: Intent): Map<String, Any> {
        var map = mapOf<String, Any>()
        printerList?.forEach { printerEntity ->
            val printerBrand = printerEntity.printer_brand
            if (printerBrand != "universal") {
                PrinterConnectionService.findConnection(printerBrand)?.also {
                    val starPrinter = it.printer
                    if (BooleanUtils.isTrue(starPrinter?.isSupportScan())) {
                        val result = it.printer!!.handleScanResult(intent)
                        if (result.isNotEmpty())
                            map = result
                    }
                }
            }


        }
        return map
    }

    fun buildCenteredTitle(word: String, printWidth: Int): String {
        // A print width of 0 selects the 32-dash line; any other value selects the 48-dash line.
        val line =
            if (printWidth == 0) "--------------------------------" else "------------------------------------------------"
        // Example: "TOTAL" on the 48-dash line leaves 43 dashes, 21 on the left and 22 on the
        // right. A word wider than the line makes this count negative, and String.repeat then
        // throws.
        val circleTotal = line.count { it == '-' } - word.displayWidth()
        val left = circleTotal / 2
        return "-".repeat(left) + word + "-".repeat(left + circleTotal % 2)
    }

    /**
     * Returns false for in-store orders with sub type self_delivery. Otherwise returns true when
     * the paper type contains "delivery" or the print condition is one of the four new-order
     * conditions.
     */
    fun shouldPrintReceipt(customData: CustomData, paperType: String, printCondition: String): Boolean {
        val sub_type = customData.sub_type
        val order_type = customData.order_type
        // 外卖自己送，不打印
        return !(order_type == "in_store" && sub_type == "self_delivery") &&
                (paperType.contains("delivery") || printCondition in arrayOf(
                    "new_order_self_delivery",
                    "new_order_self_pick",
                    "thirdparty_new_order_input",
                    "thirdparty_new_order"
                ))
    }

    /**
     * Runs on the IO dispatcher. A drawer open is requested through each listed printer, with its
     * connection type.
     */
    suspend fun openCashBox(printerList:  List<PrinterEntity>) = withContext(Dispatchers.IO) {
        printerList.forEach { printer ->
            PrinterService.openCashDrawer(printer.sn, printer.printer_brand, "", connectType = printer.printer_type)
        }
        // The IminSDKManager drawer call runs after the loop whatever the printer list holds; any
        // exception it throws is printed and swallowed.
        try {
            IminSDKManager.opencashBox()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only "take-away" and "merchant-delivered" have their own mapping; every other value,
     * including an empty string, maps to customer_dine_in.
     */
    fun toCustomerOrderType(orderType: String): String {
        return when (orderType) {
            "take-away" -> "customer_take_away"
            "merchant-delivered" -> "customer_self_delivery"
            else -> "customer_dine_in"
        }
    }

}
