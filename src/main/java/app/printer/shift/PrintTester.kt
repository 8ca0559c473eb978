/*
 * Prints a fixed sample receipt so a printer's layout and currency formatting can be checked.
 * printTest moves to the IO dispatcher and takes the lock that PrinterService keeps for the device
 * serial. It then fills a list of CommonPrintModel lines through PrintLineBuilder and passes the
 * list to the shared TemplatePrinter through print. The lock is held from the first line built
 * until print returns, so no other job holding the same device lock can run in between.
 */
package app.printer.shift

import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.printer2.PrinterService
import com.fensaren.data.printer.common_template.CommonPrintModel
import app.print.PrintLineFactory
import app.print3.PrintLineBuilder
import app.print3.TemplatePrinter
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.concurrent.withLock

object PrintTester {
    /**
     * The TemplatePrinter singleton is fetched once, when this object is first used, and every
     * print call reuses it.
     */
    val repository = TemplatePrinter.getInstance()

    suspend fun printTest(
        deviceSn: String,
        printerEntity: PrinterEntity,
        customCurrencySymbol: String,
    ) {
        // kotlin.concurrent.withLock acquires a java.util.concurrent Lock, which blocks the thread
        // while it waits, so the wait and the printing run on the IO dispatcher rather than on the
        // caller's thread.
        withContext(Dispatchers.IO) {
            val lock = PrinterService.getDeviceLock(deviceSn)
            lock.withLock {
                // Models are printed in the order they are added, so the order of the builder
                // calls below is the order on paper.
                val models = arrayListOf<CommonPrintModel>()

                // Centred title at size 1, made from the localized test label with "(Graphic)"
                // appended.
                PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_test) + "(Graphic)", "center", size = 1)

                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.print_table) + ":12C",
                    rightContentText = "# 0001",
                )
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.print_type),
                    rightContentText = ResourceStrings.getStringOrId(R.string.print_dine_in),
                )
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.print_remark),
                    rightContentText = "Not spicy",
                )
                PrintLineBuilder.addSeparatorLine(models)
                // Column headers for the item rows that follow, with a separator above and below
                // them.
                PrintLineBuilder.addThreeColumnRow(
                    models = models,
                    leftContentText = ResourceStrings.getStringOrId(R.string.print_name),
                    middleContentText = ResourceStrings.getStringOrId(R.string.print_num),
                    rightContentText = ResourceStrings.getStringOrId(R.string.print_sub_total),
                )
                PrintLineBuilder.addSeparatorLine(models)
                // Three sample items, each with quantity "1" and amount 10 formatted with the
                // caller's currency symbol.
                PrintLineBuilder.addThreeColumnRow(
                    models = models,
                    leftContentText = "dish name",
                    middleContentText = "1",
                    rightContentText = MoneyFormatter.formatWithCustomSymbol(10, customCurrencySymbol = customCurrencySymbol),
                )
                PrintLineBuilder.addThreeColumnRow(
                    models = models,
                    leftContentText = "dish name2",
                    middleContentText = "1",
                    rightContentText = MoneyFormatter.formatWithCustomSymbol(10, customCurrencySymbol = customCurrencySymbol),
                )
                PrintLineBuilder.addThreeColumnRow(
                    models = models,
                    leftContentText = "dish name3",
                    middleContentText = "1",
                    rightContentText = MoneyFormatter.formatWithCustomSymbol(10, customCurrencySymbol = customCurrencySymbol),
                )
                PrintLineBuilder.addSeparatorLine(models)

                // The summary amounts are fixed samples passed to formatWithCustomSymbol. They are
                // not computed from the item rows above.
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.product_amount),
                    rightContentText = MoneyFormatter.formatWithCustomSymbol(123456789, customCurrencySymbol = customCurrencySymbol),
                )
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.print_tax),
                    rightContentText = MoneyFormatter.formatWithCustomSymbol(200, customCurrencySymbol = customCurrencySymbol),
                )
                // Three leading spaces indent the total label inside the left column.
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    "   " + ResourceStrings.getStringOrId(R.string.print_total_amount),
                    rightContentText = MoneyFormatter.formatWithCustomSymbol(123456789, customCurrencySymbol = customCurrencySymbol),
                )
                PrintLineBuilder.addSeparatorLine(models)
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.print_order_id),
                    rightContentText = "3243543546",
                )
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.print_source),
                    rightContentText = "Waitier:Rick",
                )
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.print_order_time),
                    rightContentText = "12-22  22:22",
                )
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.print_print_time),
                    rightContentText = "12-22  22:22",
                )
                // Four blank lines are added and then a Cut model, so the cut is always the last
                // entry after all content.
                models.addAll(PrintLineFactory.createBlankLines(4))
                models.add(CommonPrintModel(type = CommonPrintType.Cut))

                // This call runs inside the lock, so the whole receipt is sent before another job
                // can take the device.
                print(printerEntity, models)
            }
        }
    }

    /**
     * Takes no lock of its own. Only the call from printTest is serialized per device.
     */
    fun print(printerEntity: PrinterEntity, models: MutableList<CommonPrintModel>) {
        repository.printInBatches(printerEntity, models)
    }


}
