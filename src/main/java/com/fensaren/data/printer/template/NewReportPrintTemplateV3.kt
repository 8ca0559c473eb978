/*
 * Prints a shop's sales report to one text printer, section by section, as lines of text and rows
 * of columns. printReport is the only public entry point. On the IO dispatcher it takes the device
 * lock that PrinterService hands out for the printer's sn. It then prints the shop name and date
 * range, each requested section whose data is present, the third-party platform summary, the print
 * time and a paper feed, and releases the lock in a finally block. Some sections are laid out here
 * by private methods that call PrinterHelper directly; the rest are built by ReportPrintTemplate
 * into a list of CommonPrintModel lines, which printSectionLines turns into the same PrinterHelper
 * calls. Every call carries the printer's sn, brand and mode from the one PrinterEntity, and the
 * object keeps no state of its own between calls.
 */
package com.fensaren.data.printer.template

import app.format.MoneyFormatter
import app.print3.OrderLabels
import app.format.ResourceStrings
import app.format.TimezoneDateManager
import app.print2.DataCacheUtil
import app.print3.PrinterHelper
import app.print3.ReportPrintTemplate
import com.fensaren.data.printer.common_template.CommonPrintModel
import app.pricing.PaymentChannels
import app.printer2.PrinterService
import util.BooleanUtils
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.data.report.model.ReportV3CommonListModel
import com.fensaren.data.report.model.ReportV3CommonSummaryModel
import com.fensaren.data.report.model.ReportV3PrintListItemModel
import com.fensaren.data.report.model.ReportV3SalesOverviewModel
import com.fensaren.data.report.model.ReportV3TipsReportModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The private section methods take no lock themselves; within this object they are called only
 * from printReport, while it holds the device lock.
 */
object NewReportPrintTemplateV3 {

    /**
     * Prints the card type section: a title at fontHeight 1, the column header, a split line, one
     * three-column row per item (name, quantity, amount), a second split line only when the list
     * has rows, the total row and a blank line. With items null, the section shows only the
     * header, one split line and the total row.
     */
    private fun printCardTypes(
        printerEntity: PrinterEntity,
        commonReportModel: ReportV3CommonListModel,
        customCurrencySymbol: String
    ) {
        // Title lines go through printText with sn, brand and mode, while column rows and split
        // lines also receive the whole PrinterEntity.
        val printerHelper = PrinterHelper.instance

        printerHelper.printText(
            ResourceStrings.getStringOrId(R.string.print_card_types_report),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        val head = arrayOf(
            ResourceStrings.getStringOrId(R.string.print_card_types),
            ResourceStrings.getStringOrId(R.string.print_quantity),
            ResourceStrings.getStringOrId(R.string.print_total_sales)
        )
        // The header row is laid out in the same columns as the item and total rows below.

        printerHelper.printColumnHeader(head[0], head[1], head[2], deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        // A null items list prints no rows. A null name prints as an empty cell and a null amount
        // as a formatted 0; the amount is converted with toLong() before formatting.
        commonReportModel.items?.forEach { item ->
            printerHelper.printThreeColumnRow(
                item.name ?: "",
                item.quantity.toString(),
                MoneyFormatter.formatWithCustomSymbol(item.amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        // isNotEmpty() on a null list yields null rather than false, so the nullable result goes
        // through BooleanUtils.isTrue instead of straight into the if, which needs a non-null
        // Boolean.
        val itemsNotEmpty = commonReportModel.items?.isNotEmpty()
        if (BooleanUtils.isTrue(itemsNotEmpty)) {
            printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        }
        // The total row takes total_quantity and total_amount from the model rather than summing
        // the rows above, and it prints whether or not there were items. For example, with both
        // totals null it shows "0" and a formatted 0.
        printerHelper.printThreeColumnRow(
            ResourceStrings.getStringOrId(R.string.common_total),
            (commonReportModel.total_quantity?.toLong() ?: 0L).toString(),
            MoneyFormatter.formatWithCustomSymbol(commonReportModel.total_amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        // A one-space line leaves a blank gap before the next section; each section method here
        // that calls PrinterHelper directly ends this way.
        printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the cashier section with the same layout and null handling as printCardTypes; only
     * the title and the first column header differ, and items print under their raw name.
     */
    private fun printCashierReport(
        printerEntity: PrinterEntity,
        commonReportModel: ReportV3CommonListModel,
        customCurrencySymbol: String
    ) {
        val printerHelper = PrinterHelper.instance

        printerHelper.printText(
            ResourceStrings.getStringOrId(R.string.print_cashier_report),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        val head = arrayOf(
            ResourceStrings.getStringOrId(R.string.quickly_switch_pin_login_cashier),
            ResourceStrings.getStringOrId(R.string.print_quantity),
            ResourceStrings.getStringOrId(R.string.print_total_sales)
        )

        printerHelper.printColumnHeader(head[0], head[1], head[2], deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        commonReportModel.items?.forEach { item ->
            printerHelper.printThreeColumnRow(
                item.name ?: "",
                item.quantity.toString(),
                MoneyFormatter.formatWithCustomSymbol(item.amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        val itemsNotEmpty = commonReportModel.items?.isNotEmpty()
        if (BooleanUtils.isTrue(itemsNotEmpty)) {
            printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        }
        printerHelper.printThreeColumnRow(
            ResourceStrings.getStringOrId(R.string.common_total),
            (commonReportModel.total_quantity?.toLong() ?: 0L).toString(),
            MoneyFormatter.formatWithCustomSymbol(commonReportModel.total_amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the order channel section from a ReportV3CommonSummaryModel, which keeps its rows in
     * list rather than items. The layout follows printCardTypes: the lower split line appears only
     * when list has rows, and the totals come from the model.
     */
    private fun printOrderChannel(
        printerEntity: PrinterEntity,
        commonReportModel: ReportV3CommonSummaryModel,
        customCurrencySymbol: String
    ) {
        val printerHelper = PrinterHelper.instance

        printerHelper.printText(
            ResourceStrings.getStringOrId(R.string.print_order_channel_report),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        val head = arrayOf(
            ResourceStrings.getStringOrId(R.string.print_order_channel),
            ResourceStrings.getStringOrId(R.string.print_quantity),
            ResourceStrings.getStringOrId(R.string.print_total_sales)
        )

        printerHelper.printColumnHeader(head[0], head[1], head[2], deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        // Each row's label is whatever OrderLabels.channelName returns for the raw channel key,
        // with a null name passed as an empty string.
        commonReportModel.list?.forEach { item ->
            printerHelper.printThreeColumnRow(
                OrderLabels.channelName(item.name ?: ""),
                item.quantity.toString(),
                MoneyFormatter.formatWithCustomSymbol(item.amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        val listNotEmpty = commonReportModel.list?.isNotEmpty()
        if (BooleanUtils.isTrue(listNotEmpty)) {
            printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        }
        printerHelper.printThreeColumnRow(
            ResourceStrings.getStringOrId(R.string.common_total),
            (commonReportModel.total_quantity?.toLong() ?: 0L).toString(),
            MoneyFormatter.formatWithCustomSymbol(commonReportModel.total_amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the order type section exactly as printOrderChannel does, except for the title and
     * header, and row names go through OrderLabels.typeName instead.
     */
    private fun printOrderType(
        printerEntity: PrinterEntity,
        commonReportModel: ReportV3CommonSummaryModel,
        customCurrencySymbol: String
    ) {
        val printerHelper = PrinterHelper.instance

        printerHelper.printText(
            ResourceStrings.getStringOrId(R.string.print_order_type_rseport),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        val head = arrayOf(
            ResourceStrings.getStringOrId(R.string.print_order_types),
            ResourceStrings.getStringOrId(R.string.print_quantity),
            ResourceStrings.getStringOrId(R.string.print_total_sales)
        )

        printerHelper.printColumnHeader(head[0], head[1], head[2], deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        commonReportModel.list?.forEach { item ->
            printerHelper.printThreeColumnRow(
                OrderLabels.typeName(item.name ?: ""),
                item.quantity.toString(),
                MoneyFormatter.formatWithCustomSymbol(item.amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        val listNotEmpty = commonReportModel.list?.isNotEmpty()
        if (BooleanUtils.isTrue(listNotEmpty)) {
            printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        }
        printerHelper.printThreeColumnRow(
            ResourceStrings.getStringOrId(R.string.common_total),
            (commonReportModel.total_quantity?.toLong() ?: 0L).toString(),
            MoneyFormatter.formatWithCustomSymbol(commonReportModel.total_amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the payment method section. Unlike the other list sections, an item with a null name
     * prints no row at all, while the split line and totals still come from the whole list and the
     * model. For example, items holding a single entry whose name is null gives the header, a
     * split line, no rows, a second split line and a total row that can still count that entry.
     */
    private fun printPaymentMethod(
        printerEntity: PrinterEntity,
        commonReportModel: ReportV3CommonListModel,
        customCurrencySymbol: String
    ) {
        val printerHelper = PrinterHelper.instance

        printerHelper.printText(
            ResourceStrings.getStringOrId(R.string.print_payment_method_report),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        val head = arrayOf(
            ResourceStrings.getStringOrId(R.string.new_print_payment_method),
            ResourceStrings.getStringOrId(R.string.print_quantity),
            ResourceStrings.getStringOrId(R.string.print_total_sales)
        )

        printerHelper.printColumnHeader(head[0], head[1], head[2], deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        commonReportModel.items?.forEach { item ->
            item.name?.let {
                // The printed label is what PaymentChannels.getPayChannelLabel gives for the raw
                // channel name.
                printerHelper.printThreeColumnRow(
                    PaymentChannels.getPayChannelLabel(it),
                    item.quantity.toString(),
                    MoneyFormatter.formatWithCustomSymbol(item.amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
                    deviceSn = printerEntity.sn,
                    printerEntity = printerEntity
                )
            }
        }
        val itemsNotEmpty = commonReportModel.items?.isNotEmpty()
        if (BooleanUtils.isTrue(itemsNotEmpty)) {
            printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        }
        printerHelper.printThreeColumnRow(
            ResourceStrings.getStringOrId(R.string.common_total),
            (commonReportModel.total_quantity?.toLong() ?: 0L).toString(),
            MoneyFormatter.formatWithCustomSymbol(commonReportModel.total_amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }

    /**
     * Prints the whole report to printerEntity while holding that printer's device lock. The body
     * runs under withContext(Dispatchers.IO), so the caller suspends until it finishes.
     * reportTypes selects sections by the names of NewReportTypes constants, and the order of
     * sections on paper is fixed by the order of checks below, not by the order of reportTypes.
     */
    suspend fun printReport(
        printerEntity: PrinterEntity,
        shopName: String,
        startTime: Long,
        endTime: Long,
        reportData: ReportPrintDataV3Model,
        reportTypes: List<String>,
        customCurrencySymbol: String,
        isFeeV2: Boolean
    ) = withContext(Dispatchers.IO) {
        // 票据统一锁
        val lock = PrinterService.getDeviceLock(printerEntity.sn)
        // Start and end are formatted as day-only strings through TimezoneDateManager, so two
        // times on the same calendar day give equal strings.
        val dateServiceProvide = TimezoneDateManager
        val startDate = dateServiceProvide.formatMillis(startTime, "yyyy-MM-dd")
        val endDate = dateServiceProvide.formatMillis(endTime, "yyyy-MM-dd")
        // The lock is taken inside try and released in finally, so an exception from any print
        // call still releases it. Other print jobs that take the same lock for this sn wait
        // instead of interleaving their lines with this report.
        try {
            lock.lock()
            val printerHelper = PrinterHelper.instance
            // 标题
            val title = shopName
            // The shop name is the first line, centered at fontHeight 1.
            printerHelper.printText(title, fontHeight = 1, align = "center", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
            // When start and end format to the same day, one date prints, e.g. "D"; different days
            // print as "D1 - D2".
            val timeInfo = startDate + if (endDate != startDate) " - $endDate" else ""
            printerHelper.printText(timeInfo, align = "center", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
            printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)

            // 内容
            if (reportTypes.isNotEmpty()) {
                //“店内订单”标题打印
                val title = ResourceStrings.getStringOrId(R.string.print_store_orders)
                //打印居中标题
                printerHelper.printText(
                    printerHelper.buildCenteredTitle(title, printerEntity.print_width),
                    fontHeight = 1, align = "center",
                    deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
                )
                // The store orders heading prints whenever reportTypes has any entry. This holds
                // even when self_operated_order_report is null or only the third-party type is
                // requested, so such a report shows this heading with no store section under it.
                printerHelper.printText(" ",
                    deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
                )
            }
            // A null self-operated report skips every store section at once. Inside, each section
            // prints only when its type name is in reportTypes and its own data is non-null; a
            // requested type with null data is passed over without any output.
            reportData.self_operated_order_report?.let { selfOperatedReport ->
                if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_summary.name)) {
                    // Within the summary type, the sales overview prints first, followed by the
                    // fee summary.
                    selfOperatedReport.sales_overview?.let {
                        printSalesOverview(printerEntity, it, customCurrencySymbol)
                    }

                    // isFeeV2 picks both the data field and the builder:
                    // completed_order_summary_v2 with printOrderSummaryV2, or
                    // completed_order_summary with printOrderSummary. The field not chosen is
                    // ignored even when present, and both builders get the print_fee_summary
                    // title.
                    if (isFeeV2) {
                        selfOperatedReport.completed_order_summary_v2?.let {
                            printSectionLines(printerEntity) { lines -> ReportPrintTemplate.printOrderSummaryV2(lines,
                                ResourceStrings.getStringOrId(R.string.print_fee_summary),
                                printerEntity, it, customCurrencySymbol
                            ) }
                        }
                    } else {
                        selfOperatedReport.completed_order_summary?.let {
                            printSectionLines(printerEntity) { lines -> ReportPrintTemplate.printOrderSummary(lines,
                                ResourceStrings.getStringOrId(R.string.print_fee_summary),
                                printerEntity, it, customCurrencySymbol
                            ) }
                        }
                    }
                }

                // The order type section is built from order_type_summary.
                if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_type.name)) {
                    selfOperatedReport.order_type_summary?.let {
                        printOrderType(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }

                // The source type prints order_source_summary through printOrderChannel, so source
                // data appears under the order channel title.
                if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_source.name)) {
                    selfOperatedReport.order_source_summary?.let {
                        printOrderChannel(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }

                // The tips section is built from tips_report.
                if (reportTypes.contains(NewReportTypes.tips_report.name)) {
                    selfOperatedReport.tips_report?.let {
                        printTipsReport(printerEntity, it, customCurrencySymbol)
                    }
                }

                // The tax, cash drawer, special case, category, product, extra needing and extra
                // option sections are laid out by ReportPrintTemplate into print lines and sent
                // through printSectionLines.
                if (reportTypes.contains(NewReportTypes.self_operated_order_tax_report.name)) {
                    selfOperatedReport.tax_report?.let {
                        printSectionLines(printerEntity) { lines -> ReportPrintTemplate.printTaxReport(lines, printerEntity, it, customCurrencySymbol) }
                    }
                }

                // The payment method section is built from payment_method_report.
                if (reportTypes.contains(NewReportTypes.checkout_payment_method.name)) {
                    selfOperatedReport.payment_method_report?.let {
                        printPaymentMethod(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }

                // The card type section is built from payment_card_report.
                if (reportTypes.contains(NewReportTypes.checkout_payment_card.name)) {
                    selfOperatedReport.payment_card_report?.let {
                        printCardTypes(
                            printerEntity,
                            it,
                            customCurrencySymbol
                        )
                    }
                }

                // The waiter type prints waiter_report under the order placed by title.
                if (reportTypes.contains(NewReportTypes.staff_management_with_waiter.name)) {
                    selfOperatedReport.waiter_report?.let {
                        printWaiterReport(printerEntity, it, customCurrencySymbol)
                    }
                }

                // The cashier section is built from cashier_report.
                if (reportTypes.contains(NewReportTypes.staff_management_with_cashier.name)) {
                    selfOperatedReport.cashier_report?.let {
                        printCashierReport(printerEntity, it, customCurrencySymbol)
                    }
                }

                // The cash drawer type prints cash_drawer_report through
                // ReportPrintTemplate.printPayInPayOutReport.
                if (reportTypes.contains(NewReportTypes.cash_drawer_report.name)) {
                    selfOperatedReport.cash_drawer_report?.let {
                        printSectionLines(printerEntity) { lines -> ReportPrintTemplate.printPayInPayOutReport(lines,
                            printerEntity,
                            it,
                            customCurrencySymbol
                        ) }
                    }
                }

                if (reportTypes.contains(NewReportTypes.self_operated_order_special_case.name)) {
                    selfOperatedReport.special_case_report?.let {
                        printSectionLines(printerEntity) { lines -> ReportPrintTemplate.printSpecialCase(lines, printerEntity, it, customCurrencySymbol) }
                    }
                }

                if (reportTypes.contains(NewReportTypes.self_operated_order_category_sale_report.name)) {
                    selfOperatedReport.category_report?.let {
                        printSectionLines(printerEntity) { lines -> ReportPrintTemplate.printCategoryReport(lines, printerEntity, it, customCurrencySymbol) }
                    }
                }

                if (reportTypes.contains(NewReportTypes.self_operated_order_product_sale_report.name)) {
                    selfOperatedReport.product_report?.let {
                        printSectionLines(printerEntity) { lines -> ReportPrintTemplate.printProductReport(lines, printerEntity, it, customCurrencySymbol) }
                    }
                }

                if (reportTypes.contains(NewReportTypes.self_operated_order_extra_needing_report.name)) {
                    selfOperatedReport.extra_needing_report?.let {
                        printSectionLines(printerEntity) { lines -> ReportPrintTemplate.printExtraNeedingReport(lines, printerEntity, it, customCurrencySymbol) }
                    }
                }

                // The extra option builder gets no currency symbol, unlike the other builders
                // here.
                if (reportTypes.contains(NewReportTypes.self_operated_order_extra_option_report.name)) {
                    selfOperatedReport.extra_option_report?.let {
                        printSectionLines(printerEntity) { lines -> ReportPrintTemplate.printExtraOptionsReport(lines, printerEntity, it) }
                    }
                }
            }

            // A null third-party report skips this part. Its heading prints only when
            // platform_summary has at least one entry, so unlike the store heading it never stands
            // alone.
            reportData.third_party_order_report?.let { thirdPartyOrder ->
                if (reportTypes.contains(NewReportTypes.completed_3rd_orders_summary.name)) {
                    // takeIf turns an empty list into null, so an empty summary prints neither the
                    // heading nor the section.
                    thirdPartyOrder.platform_summary?.takeIf { it.isNotEmpty() }?.let {
                        printerHelper.printText(
                            printerHelper.buildCenteredTitle(ResourceStrings.getStringOrId(R.string.print_third_party_orders), printerEntity.print_width),
                            fontHeight = 1, align = "center",
                            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
                        )
                        printerHelper.printText(
                            " ",
                            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
                        )
                        // The platform rows follow the heading and its blank line.
                        printPlatformSummary(printerEntity, it, customCurrencySymbol)
                    }
                }
            }
            // The footer prints on every run, even when reportTypes is empty and only the shop
            // name and dates came before it. The print time is the device clock at the moment of
            // printing, formatted through TimezoneDateManager as month, day, hours and minutes.
            printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
            printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_print_time), dateServiceProvide.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm"), deviceSn = printerEntity.sn, printerEntity = printerEntity)
            // feedPaper runs while the lock is still held, so the feed belongs to this report.
            printerHelper.feedPaper(printerEntity.sn, printerEntity.printer_brand, printerEntity.printer_mode)
        } finally {
            // This releases the device lock on every path out of the try.
            lock.unlock()
        }
    }

    /**
     * Prints as text the section that [build] lays out as print lines (the fee, tax, cash drawer,
     * special case, category, product and extra sections, laid out by ReportPrintTemplate as for
     * picture printers): a row of two or three cells goes out as columns, the dash line as the split
     * line, any other line as a line of text in its size, alignment and weight.
     */
    private fun printSectionLines(printerEntity: PrinterEntity, build: (MutableList<CommonPrintModel>) -> Unit) {
        val printerHelper = PrinterHelper.instance
        // also(build) runs the builder on a fresh empty list and keeps the list it filled. The
        // lines therefore print in the order the builder appended them, and a builder that appends
        // nothing prints nothing.
        val lines = mutableListOf<CommonPrintModel>().also(build)
        lines.forEach { line ->
            val cells = line.models
            // Cells are checked before content. A line with two cells prints as a two-column row,
            // and one with three or more prints as a three-column row of only the first three
            // cells. A line with zero or one cell falls through to its content, so dash-only
            // content on a line that also has two or more cells still prints as columns.
            when {
                cells.size == 2 -> printerHelper.printTwoColumnRow(
                    cells[0].content, cells[1].content, bold = line.bold,
                    deviceSn = printerEntity.sn, printerEntity = printerEntity
                )
                cells.size >= 3 -> printerHelper.printThreeColumnRow(
                    cells[0].content, cells[1].content, cells[2].content,
                    deviceSn = printerEntity.sn, printerEntity = printerEntity, bold = line.bold
                )
                // isNotEmpty is needed because all on an empty string is true; without it, an
                // empty line would become a split line instead of a blank text line. For example,
                // "-----" prints as the printer's split line, while "" and "--x" print as text.
                // The text fallback passes the line's scaleWidth as fontHeight, along with its
                // align and bold.
                line.content.isNotEmpty() && line.content.all { it == '-' } -> printerHelper.printSplitLine(
                    printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity
                )
                else -> printerHelper.printText(
                    line.content, fontHeight = line.scaleWidth, align = line.align, bold = line.bold,
                    deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
                )
            }
        }
    }

    /**
     * Prints the sales summary: a title, then one two-column row per non-null field in a fixed
     * order, then a blank line. A field of 0 still prints; only null drops its row. Quantities
     * print with toString and money values through MoneyFormatter with the custom symbol.
     */
    private fun printSalesOverview(
        printerEntity: PrinterEntity,
        salesOverviewModel: ReportV3SalesOverviewModel,
        customCurrencySymbol: String
    ) {
        val printerHelper = PrinterHelper.instance

        printerHelper.printText(
            ResourceStrings.getStringOrId(R.string.print_sales_summary),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        if (salesOverviewModel.paid_orders_quantity != null) {
            printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_paid_orders_qty),salesOverviewModel.paid_orders_quantity.toString(), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        }
        if (salesOverviewModel.total_paid != null) {
            printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_total_paid),MoneyFormatter.formatWithCustomSymbol(salesOverviewModel.total_paid, customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        }
        // Tax and refund are the two amounts formatted with mathSymbol = "-". The others use the
        // formatter's default.
        if (salesOverviewModel.payable_tax_total != null) {
            printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_print_tax),MoneyFormatter.formatWithCustomSymbol(salesOverviewModel.payable_tax_total, customCurrencySymbol = customCurrencySymbol, mathSymbol = "-"), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        }
        if (salesOverviewModel.total_refund != null) {
            printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_total_refunded),MoneyFormatter.formatWithCustomSymbol(salesOverviewModel.total_refund, customCurrencySymbol = customCurrencySymbol, mathSymbol = "-"), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        }
        if (salesOverviewModel.actual_sales != null) {
            printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_actual_sales),MoneyFormatter.formatWithCustomSymbol(salesOverviewModel.actual_sales, customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        }
        if (salesOverviewModel.refunded_orders_quantity != null) {
            printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_refunded_orders_qty),salesOverviewModel.refunded_orders_quantity.toString(), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        }
        if (salesOverviewModel.tips_total != null) {
            printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_print_tips),MoneyFormatter.formatWithCustomSymbol(salesOverviewModel.tips_total, customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        }
        printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode,)
    }

    /**
     * Prints the third-party platform summary: a title, a header whose third column is
     * print_price, a split line, one row per platform and a blank line. Unlike the store list
     * sections, there is no total row and no closing split line.
     */
    private fun printPlatformSummary(
        printerEntity: PrinterEntity,
        itemModelList: List<ReportV3PrintListItemModel>,
        customCurrencySymbol: String
    ) {
        val printerHelper = PrinterHelper.instance

        printerHelper.printText(ResourceStrings.getStringOrId(R.string.print_order_summary), fontHeight = 1, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
        val head = arrayOf(
            ResourceStrings.getStringOrId(R.string.print_platform),
            ResourceStrings.getStringOrId(R.string.print_quantity),
            ResourceStrings.getStringOrId(R.string.print_price)
        )
        printerHelper.printColumnHeader(head[0], head[1], head[2], deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        itemModelList.forEach {
            // The delivery setting is read from DataCacheUtil's cache for each item inside the
            // loop. A missing setting or a null support_platform gives an empty list, so every
            // name falls back to its raw value.
            val supportList = DataCacheUtil.instance.getCachedDeliverySetting()?.support_platform ?: arrayListOf()
            // The label is the platform_name of the first supported platform whose platform equals
            // the item's name. With no match, or a match whose platform_name is null, the item's
            // own name prints, or "" when that is null too. For example, name "a" matching an
            // entry whose platform_name is "b" prints "b".
            val name = supportList.firstOrNull { support -> support.platform == it.name }?.platform_name ?: (it.name ?: "")
            printerHelper.printThreeColumnRow(name, it.quantity.toString(), MoneyFormatter.formatWithCustomSymbol(it.amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        }
        printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode,)
    }

    /**
     * Prints the tips section as two-column rows under a report notes / price header. Cash and
     * other tips always print, as 0 when null, while online tips and gratuity print only when
     * above 0. The total below the second split line is tips_total from the model, not the sum of
     * the rows shown, and prints as 0 when null.
     */
    private fun printTipsReport(
        printerEntity: PrinterEntity,
        tipsReportModel: ReportV3TipsReportModel,
        customCurrencySymbol: String
    ) {
        val printerHelper = PrinterHelper.instance

        printerHelper.printText(ResourceStrings.getStringOrId(R.string.tips_tips_report), fontHeight = 1, align = "left", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
        printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_report_notes), ResourceStrings.getStringOrId(R.string.print_price), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.tips_cash_tips), MoneyFormatter.formatWithCustomSymbol(tipsReportModel.cash_tips?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.tips_other_tips), MoneyFormatter.formatWithCustomSymbol(tipsReportModel.non_cash?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        // A null online tips total, or one of 0 or below after toLong(), omits this row. For
        // example, online_tips_total 0 drops the line, while cash tips of 0 still print above.
        if (tipsReportModel.online_tips_total != null && tipsReportModel.online_tips_total!!.toLong() > 0) {
            printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.print_online_tips), MoneyFormatter.formatWithCustomSymbol(tipsReportModel.online_tips_total!!.toLong(), customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        }
        // Gratuity follows the same rule: the row appears only for a non-null value above 0 after
        // toLong().
        if (tipsReportModel.gratuity != null && tipsReportModel.gratuity!!.toLong() > 0) {
            printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.new_print_gratuity_amount), MoneyFormatter.formatWithCustomSymbol(tipsReportModel.gratuity!!.toLong(), customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        }
        printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        printerHelper.printTwoColumnRow(ResourceStrings.getStringOrId(R.string.tips_total_tips), MoneyFormatter.formatWithCustomSymbol(tipsReportModel.tips_total?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol), deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode,)
    }

    /**
     * Prints the waiter section under the order placed by title, with the waiter header in the
     * first column and the same layout and null handling as printCardTypes.
     */
    private fun printWaiterReport(
        printerEntity: PrinterEntity,
        commonReportModel: ReportV3CommonListModel,
        customCurrencySymbol: String
    ) {
        val printerHelper = PrinterHelper.instance

        printerHelper.printText(
            ResourceStrings.getStringOrId(R.string.print_order_placed_by_report),
            fontHeight = 1, align = "left",
            deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode
        )
        val head = arrayOf(
            ResourceStrings.getStringOrId(R.string.quickly_switch_pin_login_waiter),
            ResourceStrings.getStringOrId(R.string.print_quantity),
            ResourceStrings.getStringOrId(R.string.print_total_sales)
        )

        printerHelper.printColumnHeader(head[0], head[1], head[2], deviceSn = printerEntity.sn, printerEntity = printerEntity)
        printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        commonReportModel.items?.forEach { item ->
            printerHelper.printThreeColumnRow(
                item.name ?: "",
                item.quantity.toString(),
                MoneyFormatter.formatWithCustomSymbol(item.amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
                deviceSn = printerEntity.sn,
                printerEntity = printerEntity
            )
        }
        val itemsNotEmpty = commonReportModel.items?.isNotEmpty()
        if (BooleanUtils.isTrue(itemsNotEmpty)) {
            printerHelper.printSplitLine(printerEntity.sn, printerEntity.print_width, printerEntity.printer_brand, printerEntity.printer_mode, printerEntity)
        }
        printerHelper.printThreeColumnRow(
            ResourceStrings.getStringOrId(R.string.common_total),
            (commonReportModel.total_quantity?.toLong() ?: 0L).toString(),
            MoneyFormatter.formatWithCustomSymbol(commonReportModel.total_amount?.toLong() ?: 0L, customCurrencySymbol = customCurrencySymbol),
            deviceSn = printerEntity.sn,
            printerEntity = printerEntity
        )
        printerHelper.printText(" ", deviceSn = printerEntity.sn, brand = printerEntity.printer_brand, paperType = printerEntity.printer_mode)
    }
}
