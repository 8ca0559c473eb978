/*
 * Produces receipt text for printing. receiptTypeLabel maps a receipt type code to a localized
 * label through ResourceStrings. buildReceiptItems writes fixed dish rows through
 * PrinterHelper.printThreeColumnRow, passing the device serial and printer entity through
 * unchanged on every call. The object holds no state, so the two methods are independent and can
 * be called in any order. Row content depends only on the arguments; no order or menu data is
 * read.
 */
package app.print3

import app.format.ResourceStrings
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R

object ReceiptContent {

    /**
     * Kitchen delivery, kitchen preparation and checkout reuse the dine-in label, so the eight
     * known codes map to five distinct strings. Any code not listed comes back unchanged as its
     * own label.
     */
    fun receiptTypeLabel(receiptType: String): String {
        return when (receiptType) {
            "customer_dine_in" -> ResourceStrings.getStringOrId(R.string.print_dine_in)
            "customer_take_away" -> ResourceStrings.getStringOrId(R.string.print_takeaway)
            "customer_delivery" -> ResourceStrings.getStringOrId(R.string.print_delivery)
            "customer_self_delivery" -> ResourceStrings.getStringOrId(R.string.print_merchant_delivery)
            "customer_self_pick_up" -> ResourceStrings.getStringOrId(R.string.print_self_pick_up)
            "kitchen_delivery" -> ResourceStrings.getStringOrId(R.string.print_dine_in)
            "kitchen_preparation" -> ResourceStrings.getStringOrId(R.string.print_dine_in)
            "checkout" -> ResourceStrings.getStringOrId(R.string.print_dine_in)

            else -> receiptType
        }
    }

    /**
     * Returns nothing, since every row goes straight to the printer. Level 0 prints one dish row
     * plus optional hint and topping rows. Level -1 prints that same block and then two more dish
     * rows. Any other level prints only the single dish row and ignores both flags.
     */
    fun buildReceiptItems(
        level: Int,
        deviceSn: String,
        isDine: Boolean,
        isRefunded: Boolean,
        showExtraHints: Boolean,
        showToppings: Boolean,
        printer: PrinterEntity?
    ) {
        // Refunded rows get the Remove: prefix before the dish name; otherwise the name prints
        // alone.
        val dishName = if (isRefunded) "Remove:" else ""
        val price = "233,333,33"
        when (level) {
            0 -> {
                // The columns depend on isDine: dine-in rows print quantity 2 in the middle and
                // the price on the right, while other rows leave the middle empty and print 2 on
                // the right.
                PrinterHelper.printThreeColumnRow(
                    "$dishName" + "Beef and Mushroom Burg Turkish (Big)",
                    if (isDine) "2" else "",
                    if (isDine) price else "2",
                    deviceSn = deviceSn,
                    printerEntity = printer
                )
                // Hint rows are indented by three spaces and leave both value columns empty,
                // whatever isDine is.
                if (showExtraHints) {
                    PrinterHelper
                        .printThreeColumnRow("   +微辣", "", "", deviceSn = deviceSn, printerEntity = printer)
                    PrinterHelper
                        .printThreeColumnRow("   +加糖", "", "", deviceSn = deviceSn, printerEntity = printer)

                }
                // Topping rows follow the hints and use the same quantity and price columns as the
                // dish row.
                if (showToppings) {
                    PrinterHelper.printThreeColumnRow(
                        "   +煎蛋",
                        if (isDine) "2" else "",
                        if (isDine) price else "2",
                        deviceSn = deviceSn,
                        printerEntity = printer
                    )
                    PrinterHelper.printThreeColumnRow(
                        "   +香肠",
                        if (isDine) "2" else "",
                        if (isDine) price else "2",
                        deviceSn = deviceSn,
                        printerEntity = printer
                    )
                }
            }

            -1 -> {
                // This branch repeats the level-0 block exactly and then adds two identical dish
                // rows, so with both flags set it prints 1 + 2 + 2 + 2 = 7 rows.
                PrinterHelper.printThreeColumnRow(
                    "$dishName" + "Beef and Mushroom Burg Turkish (Big)",
                    if (isDine) "2" else "",
                    if (isDine) price else "2",
                    deviceSn = deviceSn,
                    printerEntity = printer
                )
                if (showExtraHints) {
                    PrinterHelper
                        .printThreeColumnRow("   +微辣", "", "", deviceSn = deviceSn, printerEntity = printer)
                    PrinterHelper
                        .printThreeColumnRow("   +加糖", "", "", deviceSn = deviceSn, printerEntity = printer)

                }
                if (showToppings) {
                    PrinterHelper.printThreeColumnRow(
                        "   +煎蛋",
                        if (isDine) "2" else "",
                        if (isDine) price else "2",
                        deviceSn = deviceSn,
                        printerEntity = printer
                    )
                    PrinterHelper.printThreeColumnRow(
                        "   +香肠",
                        if (isDine) "2" else "",
                        if (isDine) price else "2",
                        deviceSn = deviceSn,
                        printerEntity = printer
                    )
                }

                PrinterHelper.printThreeColumnRow(
                    "$dishName" + "Beef and Mushroom Burg Turkish (Big)",
                    if (isDine) "2" else "",
                    if (isDine) price else "2",
                    deviceSn = deviceSn,
                    printerEntity = printer
                )
                PrinterHelper.printThreeColumnRow(
                    "$dishName" + "Beef and Mushroom Burg Turkish (Big)",
                    if (isDine) "2" else "",
                    if (isDine) price else "2",
                    deviceSn = deviceSn,
                    printerEntity = printer
                )
            }

            else -> {
                PrinterHelper.printThreeColumnRow(
                    "$dishName" + "Beef and Mushroom Burg Turkish (Big)",
                    if (isDine) "2" else "",
                    if (isDine) price else "2",
                    deviceSn = deviceSn,
                    printerEntity = printer
                )
            }
        }
    }
}
