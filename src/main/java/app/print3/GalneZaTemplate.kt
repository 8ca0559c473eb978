/*
 * Builds a shift/day settlement report and sends it line by line to a printer through
 * PrinterHelper. printGalneZa is the entry point: on the IO dispatcher it takes the per-device
 * lock from PrinterService, prints the header, times, duration, shift counts and closer, then runs
 * the section methods in a fixed order when a PrinterEntity is given, and ends with the print time
 * and a paper feed, releasing the lock in finally. Each section method reads from GalneZaModel,
 * formats money with the given currency symbol and ends with a blank line. The section methods
 * take no lock themselves, so calling them directly prints without the device lock.
 */
package app.print3

import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.format.LanguageUtils
import app.format.TimezoneDateManager
import app.print2.DurationFormatter
import app.print2.toPrintLabel
import app.pricing.PaymentChannels
import app.printer2.PrinterService
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 交接班结算打印模板
 *
 * 负责打印日结报告
 */
object GalneZaTemplate {

    /**
     * Prints the sales section. The heading is always printed, but each of the three rows appears
     * only when its value is non-null, so a model without amount_summary prints just the heading
     * and the blank line.
     */
    fun printSalesSummary(printerEntity: PrinterEntity, detail: GalneZaModel, currencySymbol: String) {
        val printer = PrinterHelper
        printer.printText(
            ResourceStrings.getStringOrId(R.string.end_actual_sales),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        // A missing in-store total drops the row instead of printing zero, unlike the discount,
        // refund, reload and tax sections, which print 0 when their value is missing.
        detail.amount_summary?.in_store_total?.let {
            printer.printTwoColumnRow(
                ResourceStrings.getStringOrId(R.string.end_in_store_sales),
                MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        detail.amount_summary?.online_total?.let {
            printer.printTwoColumnRow(
                ResourceStrings.getStringOrId(R.string.end_online_sales),
                MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        detail.amount_summary?.revenue_total?.let {
            printer.printTwoColumnRow(
                ResourceStrings.getStringOrId(R.string.end_total),
                MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // The single-space line is the separator that closes every section, so the sections stay
        // evenly spaced on paper.
        printer.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * 打印整单优惠统计
     */
    fun printOrderDiscounts(printerEntity: PrinterEntity, detail: GalneZaModel, currencySymbol: String) {
        // Nothing is printed, not even the heading, when order_discount_list is null or empty.
        val list = detail.order_discount_list
        if (list.isNullOrEmpty()) return
        val printer = PrinterHelper
        printer.printText(
            ResourceStrings.getStringOrId(R.string.shift_op_discount_reason),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        // The header row uses the same 0.41/0.29/0.30 column ratios as the item rows below, so the
        // labels line up with their values; the ratios add up to 1.0 of the line width.
        printer.printItemWithWrap(
            ResourceStrings.getStringOrId(R.string.print_name),
            ResourceStrings.getStringOrId(R.string.print_quantity),
            ResourceStrings.getStringOrId(R.string.print_price),
            ratioA = 0.41,
            ratioB = 0.29,
            ratioC = 0.30,
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // The split line between the header and the items is sized from the entity's print_width.
        printer.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        list.forEach {
            // A missing name prints as "-" and a missing amount as 0 in the currency format;
            // quantity is printed exactly as its toString gives it.
            printer.printItemWithWrap(
                it.name ?: "-",
                it.quantity.toString(),
                MoneyFormatter.formatWithCustomSymbol(it.amount ?: 0L, customCurrencySymbol = currencySymbol),
                ratioA = 0.41,
                ratioB = 0.29,
                ratioC = 0.30,
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        printer.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Always prints the discount row; when amount_summary or discount_total is null, it shows 0 in
     * the given currency.
     */
    fun printDiscountSummary(printerEntity: PrinterEntity, detail: GalneZaModel, currencySymbol: String) {
        val printer = PrinterHelper
        printer.printText(
            ResourceStrings.getStringOrId(R.string.end_discount_summary),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        printer.printTwoColumnRow(
            ResourceStrings.getStringOrId(R.string.print_discount),
            MoneyFormatter.formatWithCustomSymbol(detail.amount_summary?.discount_total ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        printer.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    fun printOrderSummary(printerEntity: PrinterEntity, detail: GalneZaModel) {
        val orderDetails = detail.quantity_summary?.order_details
        // The whole section, heading included, is skipped when there are no order details.
        if (orderDetails.isNullOrEmpty()) return

        val printer = PrinterHelper
        printer.printText(
            ResourceStrings.getStringOrId(R.string.end_order_summary),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        orderDetails.forEach {
            // A null type becomes an empty string before toPrintLabel maps it to a label, and a
            // null count prints as "0".
            printer.printTwoColumnRow(
                (it.type ?: "").toPrintLabel(),
                (it.count ?: 0).toString(),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        printer.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * 打印收款统计
     */
    fun printPaymentSummary(printerEntity: PrinterEntity, detail: GalneZaModel, currencySymbol: String) {
        val details = detail.amount_summary?.in_store_details
        // Only in-store payments are listed. When that list is null or empty, the section is
        // skipped, and the in-store pay-in total is not printed either.
        if (details.isNullOrEmpty()) return

        val printer = PrinterHelper
        printer.printText(
            ResourceStrings.getStringOrId(R.string.end_payment_summary),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )

        details.forEach { model ->
            val channel = PaymentChannels.getPayChannelLabel(model.channel, model.sub_channel, model.payment_form)
            printer.printTwoColumnRow(
                channel,
                MoneyFormatter.formatWithCustomSymbol(model.amount, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }

        // The total row uses the model's own in_store_pay_in_total and is not computed from the
        // rows above. It is left out when that field is null.
        detail.amount_summary?.in_store_pay_in_total?.let {
            printer.printTwoColumnRow(
                ResourceStrings.getStringOrId(R.string.end_total),
                MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = currencySymbol),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        printer.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

    }
    /**
     * Always prints the refund row, with 0 when refund_total or amount_summary is missing.
     */
    fun printRefundSummary(printerEntity: PrinterEntity, detail: GalneZaModel, currencySymbol: String) {
        val printer = PrinterHelper
        printer.printText(
            ResourceStrings.getStringOrId(R.string.end_refund_summary),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        printer.printTwoColumnRow(
            ResourceStrings.getStringOrId(R.string.end_refund_amount),
            MoneyFormatter.formatWithCustomSymbol(detail.amount_summary?.refund_total ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        printer.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Always prints the reload row, with 0 when reload_total or amount_summary is missing.
     */
    fun printReloadSummary(printerEntity: PrinterEntity, detail: GalneZaModel, currencySymbol: String) {
        val printer = PrinterHelper
        printer.printText(
            ResourceStrings.getStringOrId(R.string.end_reload_summary),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        printer.printTwoColumnRow(
            ResourceStrings.getStringOrId(R.string.end_reload_amount),
            MoneyFormatter.formatWithCustomSymbol(detail.amount_summary?.reload_total ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        printer.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }
    /**
     * Suspends and runs all printing on Dispatchers.IO. printerEntity may be null, in which case
     * only the header block, the print time and the paper feed are produced.
     */
    suspend fun printGalneZa(
        detail: GalneZaModel,
        soldProduct: List<ProductSkuModel>,
        shopName: String,
        deviceSn: String,
        printerEntity: PrinterEntity?,
        customCurrencySymbol: String
    ) = withContext(Dispatchers.IO) {
        // Holding the lock for deviceSn while printing keeps this report's lines from interleaving
        // with other code that takes the same lock for that device.
        val lock = PrinterService.getDeviceLock(deviceSn)
        try {
            lock.lock()
            val printer = PrinterHelper
            // When there is no printer entity, the header lines and the paper feed fall back to
            // the "universal" brand and "text" mode.
            val printerBrand = printerEntity?.printer_brand ?: "universal"
            val printerMode = printerEntity?.printer_mode ?: "text"

            // The header block addresses the printer through the deviceSn parameter, while the
            // section methods use printerEntity.sn, so the two should name the same device.
            printer.printText(
                ResourceStrings.getStringOrId(R.string.end_end_of_day_report),
                fontHeight = 1, align = "center",
                deviceSn = deviceSn, brand = printerBrand, paperType = printerMode
            )

            printer.printText(
                shopName,
                fontHeight = 1, align = "center",
                deviceSn = deviceSn, brand = printerBrand, paperType = printerMode
            )
            printer.printText(
                " ",
                deviceSn = deviceSn, brand = printerBrand, paperType = printerMode
            )

            // The open time is formatted as yyyy-MM-dd HH:mm by TimezoneDateManager and is printed
            // only when both times and start_time are present.
            detail.times?.let { times ->
                times.start_time?.let {
                    printer.printTwoColumnRow(
                        ResourceStrings.getStringOrId(R.string.end_opened_at),
                        TimezoneDateManager.formatMillis(it, "yyyy-MM-dd HH:mm"),
                        printerEntity = printerEntity, deviceSn = deviceSn
                    )
                }
            }
            // The close time is printed under the same rules as the open time, independently of
            // it.
            detail.times?.let { times ->
                times.end_time?.let {
                    printer.printTwoColumnRow(
                        ResourceStrings.getStringOrId(R.string.end_closed_at),
                        TimezoneDateManager.formatMillis(it, "yyyy-MM-dd HH:mm"),
                        printerEntity = printerEntity, deviceSn = deviceSn
                    )
                }
            }
            // The duration is divided by 1000 and then by 60 before formatting, which treats it as
            // milliseconds turned into minutes; for example, 5,400,000 becomes 5,400 and then 90.
            // A null formatter result prints as empty.
            detail.duration?.let {
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(R.string.end_duration),
                    DurationFormatter.formatDuration(it / 1000 / 60).orEmpty(),
                    printerEntity = printerEntity, deviceSn = deviceSn
                )
            }

            // The number of shifts is printed only when quantity_summary and shift_total are
            // present.
            detail.quantity_summary?.shift_total?.let {
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(R.string.end_number_of_shifts),
                    it.toString(),
                    printerEntity = printerEntity, deviceSn = deviceSn
                )
            }
            // The count of people on duty is printed only when it is present.
            detail.quantity_summary?.shift_person_total?.let {
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(R.string.end_number_of_people_on_duty),
                    it.toString(),
                    printerEntity = printerEntity, deviceSn = deviceSn
                )
            }

            // The closer's name is printed only when it is non-null and not empty.
            detail.creator?.takeIf { it.isNotEmpty() }?.let {
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(R.string.end_closed_by),
                    it,
                    printerEntity = printerEntity,
                    deviceSn = deviceSn
                )
            }

            // The sections run only with a non-null entity because they read sn, brand and mode
            // from it. The call order here is the order on paper: sales, payments, orders,
            // refunds, discount total, order discounts, tax, reload, sold products.
            printerEntity?.let {
                printSalesSummary(it, detail, customCurrencySymbol)
                printPaymentSummary(it, detail, customCurrencySymbol)

                printOrderSummary(it, detail)

                printRefundSummary(it, detail, customCurrencySymbol)
                printDiscountSummary(it, detail, customCurrencySymbol)
                printOrderDiscounts(it, detail, customCurrencySymbol)

                printTaxSummary(it, detail, customCurrencySymbol)
                printReloadSummary(it, detail, customCurrencySymbol)
                printSoldProducts(it, soldProduct)

            }
            // 结束：打印时间
            printer.printTwoColumnRow(
                ResourceStrings.getStringOrId(R.string.print_print_time),
                TimezoneDateManager.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm"),
                printerEntity = printerEntity, deviceSn = deviceSn
            )

            // The paper feed comes after the print-time row and is the last print step before the
            // lock is released.
            printer.feedPaper(
                deviceSn,
                printerBrand,
                printerMode
            )
        } finally {
            // The unlock runs in finally, so the device lock is released even if a print call
            // throws.
            lock.unlock()
        }
    }


    /**
     * 打印售出商品列表
     */
    fun printSoldProducts(printerEntity: PrinterEntity, list: List<ProductSkuModel>) {
        val printer = PrinterHelper

        // The heading is printed even when the sold-product list is empty.
        printer.printText(
            ResourceStrings.getStringOrId(R.string.end_sold_products),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        // Each SKU becomes one two-column row: the name on the left and the quantity on the right.
        list.forEach { sku ->
            val specName = sku.spec_name ?: ""

            // The spec name is added in full-width parentheses only when LanguageUtils does not
            // treat it as a default label; for example, spu "Tea" with spec "Large" prints
            // "Tea（Large）".
            val displayName = if (!LanguageUtils.isDefaultLabel(specName)) "（${sku.spec_name ?: ""}）" else ""
            printer.printTwoColumnRow(
                "${sku.spu_name ?: ""}$displayName",
                sku.quantity.toString(),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        printer.printText(" ",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Always prints the tax section, with 0 when tax_total or amount_summary is missing. It is
     * placed between the discount sections and reload in printGalneZa.
     */
    fun printTaxSummary(printerEntity: PrinterEntity, detail: GalneZaModel, currencySymbol: String) {
        val printer = PrinterHelper
        printer.printText(
            ResourceStrings.getStringOrId(R.string.end_tax_summary),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        printer.printTwoColumnRow(
            ResourceStrings.getStringOrId(R.string.end_tax_amount),
            MoneyFormatter.formatWithCustomSymbol(detail.amount_summary?.tax_total ?: 0L, customCurrencySymbol = currencySymbol),
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        printer.printText(" ",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

    }
}
