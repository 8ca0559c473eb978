/*
 * Turns report data into an ordered list of printable lines and sends that list to a printer. Each
 * public print function takes the same mutable list of lines and appends one report section to its
 * end: a title, usually a column header and separator, one row per item, often a total row, then
 * blank spacing. printReport runs on the IO dispatcher while holding a per-printer lock. It writes
 * the shop header, calls the section functions whose report type was requested and whose data is
 * present, adds the print time, blank feed and a cut command, then passes the whole list to
 * finish. Rows are added in the order they are appended, so the call order decides the layout of
 * the slip.
 */
package app.print3

import app.format.MoneyFormatter.toMoney
import app.format.ResourceStrings
import app.format.TimezoneDateManager
import com.fensaren.data.printer.common_template.CommonPrintModel
import app.print.PrintLineFactory
import app.print2.DataCacheUtil
import app.pricing.PaymentChannels
import app.printer2.PrinterService
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.data.printer.template.NewReportTypes
import com.fensaren.data.report.model.AmountQuantityReportModel
import com.fensaren.data.report.model.CashDrawerReportModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummaryModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummaryV2Model
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.data.report.model.ReportV3CommonListModel
import com.fensaren.data.report.model.ReportV3CommonSummaryModel
import com.fensaren.data.report.model.ReportV3PrintListItemModel
import com.fensaren.data.report.model.ReportV3SalesOverviewModel
import com.fensaren.data.report.model.ReportV3TipsReportModel
import com.fensaren.data.report.model.TaxReportModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 报表打印模板（格式化层）。
 *
 * 将下列报表数据格式化为打印行模型 [CommonPrintModel]，然后交给 [TemplatePrinter] 下发到打印机：
 *
 * - 营业总览（paid orders、total paid、tips、tax、actual sales 等）
 * - 订单金额统计（product / extra needing / 特殊折扣 / 订单折扣 / 服务费 / 包装费 / 配送费 / 临时收费 / 优惠券 /
 *   在线小费 / 抹零 / total paid / total refunded / total tax / actual sales / 订单数量）
 * - 税收报表（payable taxes、refund order tax）
 * - 品类销售（item category、quantity、price）
 * - 商品销售（product/category、quantity、price + sub-product data）
 * - 附加选项销售（extra options、quantity）
 * - 附加需求销售（extra needing）
 * - 打印时间
 */
object ReportPrintTemplate {

    /**
     * The printer is looked up once, when the object is first used, and is then shared by every
     * call to finish, whichever printer entity is passed in.
     */
    private val printer = TemplatePrinter.getInstance()

    /**
     * 将营业总览（订单数量、总实收、税费、退款、小费等汇总指标）添加到打印行列表中。
     */
    fun printSalesOverview(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: ReportV3SalesOverviewModel,
        customCurrencySymbol: String,
    ) {
        // The section title is left aligned and not bold here, unlike most other section titles in
        // this object.
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_sales_summary), "left")

        // Each overview row is written only when its field is non-null, so a zero value still
        // prints while a missing value drops the whole row. The order of the checks below sets the
        // order of the rows on paper.
        if (report.paid_orders_quantity != null) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_paid_orders_qty),null,report.paid_orders_quantity.toString(),)
        }
        if (report.total_paid != null) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_total_paid),null, report.total_paid.toMoney(customCurrencySymbol = customCurrencySymbol))
        }

        if (report.payable_tax_total != null) {
            // The tax and refund totals get a "-" prefix because they are shown as deductions from
            // total paid. The sales, tips and count rows carry no sign.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_print_tax),null, report.payable_tax_total.toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        }
        if (report.total_refund != null) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_total_refunded),null, report.total_refund.toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        }
        if (report.actual_sales != null) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_actual_sales),null, report.actual_sales.toMoney(customCurrencySymbol = customCurrencySymbol))
        }

        if (report.refunded_orders_quantity != null) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_refunded_orders_qty),null, report.refunded_orders_quantity.toString())
        }
        if (report.tips_total != null) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_print_tips),null, report.tips_total.toMoney(customCurrencySymbol = customCurrencySymbol))
        }

        // The section ends with one blank line from PrintLineFactory instead of
        // PrintLineBuilder.addBlankLines, so its trailing spacing can differ from sections that
        // use the builder.
        models.addAll(PrintLineFactory.createBlankLines(1))
    }


    /**
     * 将特殊情况报表添加到打印行列表中。
     */
    fun printSpecialCase(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: ReportV3CommonListModel,
        customCurrencySymbol: String,
    ) {
        // The bold title and the first header column use the same special-case string. The header
        // puts price in the middle column and quantity on the right, matching the item rows below.
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_report_special_case), "left", bold = true)
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_report_special_case), null, ResourceStrings.getStringOrId(R.string.print_price), null,
            ResourceStrings.getStringOrId(R.string.print_quantity))

        PrintLineBuilder.addSeparatorLine(models)

        // With a null item list no rows are printed and the section goes straight to its blank
        // spacing. This section has no total row.
        report.items?.forEach {
            // Each item name goes through OrderLabels.operationName to get its display label. A
            // null name becomes an empty string first, and a null amount prints as a zero amount.
            // Quantity is printed with toString exactly as stored.
            PrintLineBuilder.addThreeColumnRow(models, OrderLabels.operationName(it.name.orEmpty()), null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null, it.quantity.toString())
        }

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将外卖平台汇总报表（各平台的订单数量与金额）添加到打印行列表中。
     */
    fun printPlatformSummary(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        reports: List<ReportV3PrintListItemModel>,
        customCurrencySymbol: String,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_order_summary), "left", bold = true)
        // The header columns are platform, price and quantity, in the same order as the values in
        // each platform row.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_platform),null, ResourceStrings.getStringOrId(R.string.print_price),null,
            ResourceStrings.getStringOrId(R.string.print_quantity))

        PrintLineBuilder.addSeparatorLine(models)

        // 各平台数据
        reports.forEach {
            // The cached delivery setting is read again for every platform row. If there is no
            // cached setting or no support_platform list, platformInSetting is null and the raw
            // platform name is used.
            val platformInSetting = DataCacheUtil.instance.getCachedDeliverySetting()?.support_platform
            // 平台别名
            var inflateName: String? = null
            // Takes the first configured platform whose platform key equals the report item's name
            // and uses its platform_name. For example, an item named "A" with a configured entry
            // whose platform is "A" and platform_name is "Alpha" prints as "Alpha".
            val platformName = platformInSetting?.firstOrNull { el -> it.name == el.platform }?.platform_name
            if (platformName != null) {
                inflateName = platformName
            }
            // Falls back to the item's own name, or an empty string when that is null, if no
            // configured alias matched. The amount defaults to zero.
            PrintLineBuilder.addThreeColumnRow(models, inflateName ?: it.name.orEmpty(), null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
                it.quantity.toString())
        }

        // The platform section has no total row. It closes with the builder's blank spacing.
        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将小费报表添加到打印行列表中。
     */
    fun printTips(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: ReportV3TipsReportModel,
        customCurrencySymbol: String,
    ) {
        // The header has two columns, notes and price, because each tips row below is a label with
        // a single amount.
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.tips_tips_report), "left", bold = true)
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_report_notes),null, ResourceStrings.getStringOrId(R.string.print_price))

        PrintLineBuilder.addSeparatorLine(models)

        // Cash tips and other (non-cash) tips are always printed, and a null value is shown as a
        // zero amount.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.tips_cash_tips),null, (report.cash_tips ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.tips_other_tips),null, (report.non_cash ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        // Online tips and gratuity rows appear only when their value is strictly positive, so a
        // zero, negative or null value hides the row.
        if ((report.online_tips_total ?: 0) > 0) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_online_tips),null, (report.online_tips_total ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }
        if ((report.gratuity ?: 0) > 0) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_print_gratuity_amount),null, (report.gratuity ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }
        PrintLineBuilder.addSeparatorLine(models)
        // The total is report.tips_total as supplied, not a sum of the rows printed above. When
        // rows are hidden or the data disagrees, the printed total can differ from the visible
        // lines.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.tips_total_tips),null, (report.tips_total ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将服务员（Waiter）报表添加到打印行列表中。
     */
    fun printWaiter(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: ReportV3CommonListModel,
        customCurrencySymbol: String,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_order_placed_by_report), "left", bold = true)
        // The header columns are waiter, total sales and quantity. The rows and the total row
        // below keep this three-column layout.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.quickly_switch_pin_login_waiter),null, ResourceStrings.getStringOrId(R.string.print_total_sales),null,
            ResourceStrings.getStringOrId(R.string.print_quantity))

        PrintLineBuilder.addSeparatorLine(models)

        // 内容
        report.items?.forEach {
            // One row per staff entry: the name (empty if null), the amount (zero if null) and the
            // quantity via toString.
            PrintLineBuilder.addThreeColumnRow(models, it.name.orEmpty(), null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
                it.quantity.toString())
        }
        // The closing separator is added only when at least one item was listed. For an empty or
        // null list, the header separator is followed directly by the total row, so two separators
        // never stack.
        if (report.items?.isNotEmpty() == true) {
            PrintLineBuilder.addSeparatorLine(models)
        }

        // The total row uses the report's own total_amount and total_quantity, each defaulting to
        // zero, rather than adding up the listed items.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total),null, (report.total_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
            (report.total_quantity ?: 0).toString())


        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 获取本地化的现金备注文本。
     */
    fun localizeCashNote(note: String): String {
        // Maps the fixed cash drawer note keys to localized labels. Any other value, including
        // free-text notes, is returned unchanged, so unknown keys print as they are.
        return when (note) {
            "cash_withdrawal" -> ResourceStrings.getStringOrId(R.string.print_cash_withdrawal)
            "buy_inventory" -> ResourceStrings.getStringOrId(R.string.print_buy_inventory)
            "add_change" -> ResourceStrings.getStringOrId(R.string.print_notes_add_change)
            "routine_deposit" -> ResourceStrings.getStringOrId(R.string.print_routine_deposit)
            "others" -> ResourceStrings.getStringOrId(R.string.print_other)
            else -> note
        }
    }

    /**
     * 将订单费用分类汇总（v2）添加到打印行列表中。
     */
    fun printOrderSummaryV2(
        models: MutableList<CommonPrintModel>,
        title: String,
        printerEntity: PrinterEntity,
        report: InStoreCompletedOrderSummaryV2Model,
        customCurrencySymbol: String,
    ) {
        // region 标题
        PrintLineBuilder.addTextLine(models, title, "left")
        // endregion

        // region 1. 食品
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_product_amount),null, (report.product_total_pre_tax ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        // Product and extra needing pre-tax totals are always printed, even when zero, so these
        // two lines head every v2 fee summary.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_extra_needing),null, (report.extra_needing_total_pre_tax ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))

        // 仅当有折扣时才显示
        if ((report.special_discount ?: 0) > 0) {
            // The special discount and VAT-exempt rows appear only for positive values and carry a
            // "-" prefix, since both reduce the amount.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_dish_discount),null, (report.special_discount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        }
        // 仅当有免税销售额时才显示
        if ((report.vat_exempt_sales ?: 0) > 0) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_vat_exempt_sales),null, (report.vat_exempt_sales ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        }

        // The order discount row is always printed with a "-" prefix, even when its value is zero
        // or null.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_discount),null, (report.discount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        // 仅当有优惠券时才显示
        if ((report.coupon ?: 0) > 0) {
            // The coupon row is written only when the coupon amount is above zero and is shown as
            // a deduction.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.voucher_total), null, (report.coupon ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        }
        // 仅当有服务费时才显示
        if ((report.service_fee ?: 0) > 0) {
            // Service fee and additional costs are charges added to the order, so they are shown
            // without a prefix and only when positive.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_print_service_fee),null, (report.service_fee ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }
        // 仅当有附加费用时才显示
        if ((report.additional_costs ?: 0) > 0) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_additional_charge),null, (report.additional_costs ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }
        // The temporary charge row is not conditional. It prints a zero amount when the value is
        // null.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_temporary_charge),null, (report.temporary_charge ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        // 仅当有包装费时才显示
        if ((report.package_fee ?: 0) > 0) {
            // Packing and delivery fees follow the same rule as the other optional charges: they
            // are printed only when strictly positive.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_packing_fee),null, (report.package_fee ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }
        // 仅当有配送费时才显示
        if ((report.delivery_fee ?: 0) > 0) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_delivery_fee),null, (report.delivery_fee ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }
        // 税费
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_tax),null, (report.tax ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))

        // 仅当有在线小费时才显示
        if ((report.online_tips_amount ?: 0) > 0) {
            // Online tips, gratuity and commission fee rows are each hidden unless their value is
            // greater than zero.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_online_tips),null, (report.online_tips_amount
                ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }
        // 仅当有小费时才显示
        if ((report.gratuity ?: 0) > 0) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_print_gratuity_amount),null, (report.gratuity
                ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }
        // 仅当有佣金费时才显示
        if ((report.commission_fee ?: 0) > 0) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_commission_fee),null, (report.commission_fee
                ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }

        // 抹零 & 现金券
        // 抹零为负数时显示 "+"，否则显示 "-"；为空或为 0 时显示 "0"
        val roundDown = report.round_down
        // A negative round-down is treated as money rounded up, so it gets "+". A zero or positive
        // value gets "-". The sign only matters when the text below is actually formatted.
        val upSymbol = if ((roundDown ?: 0) < 0) "+" else "-"
        // Null or zero prints a bare "0" with no currency symbol. Any other value prints its
        // absolute value with the sign chosen above. For example, -3 prints as 3 with "+", and 5
        // prints as 5 with "-", so the sign never appears twice.
        val roundingText = if (roundDown == null || roundDown == 0L) "0" else abs(roundDown).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = upSymbol)
        // The rounding row is always present in the v2 summary, even when it only shows "0".
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_rounding),null, roundingText)
        // 仅当有现金券时才显示
        if ((report.cash_voucher ?: 0) > 0) {
            // The cash voucher row is printed only for a positive value and is shown as a
            // deduction.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_cash_voucher),null, (report.cash_voucher ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        }
        // endregion

        // region 2. 总收现金
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_total_paid),null, (report.total_paid ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        // Total paid and total refunded are always printed. The refund gets a "-" prefix, and a
        // null value prints as zero.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_total_refunded),null, (report.total_refund ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        // 总税费
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total_tax),null, abs(report.total_tax ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = if ((report.total_tax ?: 0) >= 0) "" else "-"))
        // 净销售额
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_actual_sales),null, (report.actual_sales ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        // endregion

        // 添加分割线
        models.add(
            CommonPrintModel(
            content = "---------",
                scaleWidth = 1,
            align = "center"
            )
        )

        // region 3. 数量
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_paid_orders_qty),null, (report.paid_quantity ?: 0).toString())
        // Paid and refunded order counts follow the short centered divider. Each is printed as a
        // plain integer string and defaults to 0 when null.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_refunded_orders_qty),null, (report.refunded_quantity ?: 0).toString())
        // endregion

        models.addAll(PrintLineFactory.createBlankLines(1))
    }


    /**
     * 将税收报表添加到打印行列表中。
     */
    fun printTaxReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: TaxReportModel,
        customCurrencySymbol: String,
    ) {
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_tax), "left", bold = true)
        // The tax header keeps a three-column shape with an empty third column, while the tax rows
        // below use two columns.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_tax),null, ResourceStrings.getStringOrId(R.string.print_price),null, "")

        PrintLineBuilder.addSeparatorLine(models)
        // Only payable tax entries with a positive amount are listed, each labeled by its
        // nameWithRate. A null list prints no tax lines.
        report.payable_taxes?.forEach {
            if ((it.amount ?: 0) > 0) {
                PrintLineBuilder.addTwoColumnRow(models, it.nameWithRate,null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), )
            }
        }
        // Tax from refunded orders is shown as a deduction and only when it is positive.
        if ((report.refund_order_tax ?: 0) > 0) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_tax_from_refund_order),null, (report.refund_order_tax ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        }

        // 合计
        PrintLineBuilder.addSeparatorLine(models)
        // The total printed is report.amount as supplied, defaulting to zero, rather than a sum of
        // the tax lines shown above.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total),null, (report.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将品类销售报表添加到打印行列表中。
     */
    fun printCategoryReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: AmountQuantityReportModel,
        customCurrencySymbol: String,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_category_report), "left", bold = true)
        // The header columns are category, price and quantity. The item rows below fill them in
        // that order.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_report_category),null, ResourceStrings.getStringOrId(R.string.print_price),null,
            ResourceStrings.getStringOrId(R.string.print_quantity))

        PrintLineBuilder.addSeparatorLine(models)

        // One row per category with a null name shown empty and a null amount shown as zero. This
        // section adds no separator or total row after the items.
        report.items?.forEach {
            PrintLineBuilder.addThreeColumnRow(models, it.name ?: "", null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
                it.quantity.toString())
        }

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将订单费用分类汇总（v1）添加到打印行列表中。
     */
    fun printOrderSummary(
        models: MutableList<CommonPrintModel>,
        title: String,
        printerEntity: PrinterEntity,
        report: InStoreCompletedOrderSummaryModel,
        customCurrencySymbol: String,
    ) {
        // Unlike the v2 summary, the caller's title is printed bold here.
        PrintLineBuilder.addTextLine(models, title, "left", bold = true)

        // region 食品金额
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_product),null, (report.product_sales_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        // Product and extra needing sales amounts always head the v1 summary, even when zero.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_extra_needing),null, (report.extra_needing_sales_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))

        // 折扣信息
        // 仅当有特殊折扣列表时才显示
        report.special_discount_list?.forEach {
            // Each special discount gets its own row, with its name inserted into the
            // pay_discount_name string and its amount shown with "-". A null list adds nothing.
            PrintLineBuilder.addTwoColumnRow(
                models,
                ResourceStrings.getStringWithParams(R.string.pay_discount_name, it.name),null,
                 it.amount.toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"),)
        }
        // The order-level discount is always printed as a deduction, even when null or zero.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.pay_order_discount),null, (report.discount_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))

        // 菜品税费
        report.dishes_taxes?.forEach {
            // 仅当实际费用 > 0 时才显示
            if ((it.amount ?: 0) > 0) {
                PrintLineBuilder.addTwoColumnRow(models, it.name.orEmpty(),null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
            }
        }

        // 服务费
        if ((report.service_fee ?: 0) > 0) {
            // Service, packing and delivery fees are each printed only when greater than zero, and
            // in that fixed order.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_print_service_fee),null, (report.service_fee ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }

        // 包装费
        if ((report.package_fee ?: 0) > 0) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_packing_fee),null, (report.package_fee ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }

        // 配送费
        if ((report.delivery_fee ?: 0) > 0) {
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_delivery_fee),null, (report.delivery_fee ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }

        // 其他附加费用
        report.additional_costs_list?.forEach {
            // Each extra cost item is printed only when its amount is positive, labeled with its
            // own name.
            if (it.amount > 0) {
                PrintLineBuilder.addTwoColumnRow(models, it.name,null, it.amount.toMoney(customCurrencySymbol = customCurrencySymbol), )
            }
        }
        // Temporary charge and coupon rows are always printed here, while the v2 summary shows the
        // coupon only when it is positive.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_temporary_charge),null, (report.temporary_charge_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))

        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.voucher_total), null,(report.coupon_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"), )

        // online tips
        if ((report.online_tips_amount ?: 0) > 0) {
            // The online tips row appears only for a positive amount. This summary has no gratuity
            // or commission rows.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_online_tips),null, (report.online_tips_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        }

        // 抹零：负数显示 "+"，否则显示 "-"；为空或为 0 时显示 "0"
        val roundDownAmount = report.round_down_amount
        // Same rounding sign rule as in the v2 summary: a negative value shows "+" and a positive
        // value shows "-".
        val upSymbol = if ((roundDownAmount ?: 0) < 0) "+" else "-"
        // Null or zero gives a plain "0". Otherwise the absolute amount is shown with the chosen
        // sign, so -3 prints as 3 with "+".
        val roundingText = if (roundDownAmount == null || roundDownAmount == 0L) "0" else abs(roundDownAmount).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = upSymbol)
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.new_fee_rounding),null, roundingText)

        // 总收现金
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_total_paid),null, (report.paid_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        // The refunded amount is always shown with "-", and a null value prints as zero.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_total_refunded),null, (report.refunded_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        // 总税费
        if ((report.payable_tax_total ?: 0) > 0) {
            // In v1 the total tax row appears only when positive and always with a "-" prefix. In
            // v2 it is always shown and signed by its own value.
            PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total_tax),null, (report.payable_tax_total
                ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol, prefix = "-"))
        }
        // Actual sales is printed from net_sales_amount and closes the money part of the v1
        // summary.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_actual_sales),null, (report.net_sales_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
        // endregion

        models.add(CommonPrintModel(content = "---------", scaleWidth = 1, align = "center"))
        // Order counts follow the centered divider and default to 0 when null.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_paid_orders_qty),null, (report.paid_quantity ?: 0).toString())
        // One blank line from PrintLineFactory ends the v1 summary, matching the v2 layout.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_refunded_orders_qty),null, (report.refunded_quantity ?: 0).toString())

        models.addAll(PrintLineFactory.createBlankLines(1))
    }

    /**
     * 将附加需求（Extra Needing）销售报表添加到打印行列表中。
     */
    fun printExtraNeedingReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: AmountQuantityReportModel,
        customCurrencySymbol: String,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_extra_needing_report), "left", bold = true)
        // The header columns are extra needing, price and quantity.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_extra_needing),null, ResourceStrings.getStringOrId(R.string.print_price),null,
            ResourceStrings.getStringOrId(R.string.print_quantity))

        // 内容
        PrintLineBuilder.addSeparatorLine(models)

        // One row per extra needing item, with name and amount defaulting to empty and zero.
        report.items?.forEach {
            PrintLineBuilder.addThreeColumnRow(models, it.name.orEmpty(), null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol),null, it.quantity.toString())
        }

        // The total row uses the report's own amount and quantity. The quantity is printed with
        // toString exactly as stored.
        PrintLineBuilder.addSeparatorLine(models)
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total),null, (report.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
            report.quantity.toString())

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将附加选项（Extra Options）销售报表添加到打印行列表中。
     */
    fun printExtraOptionsReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: AmountQuantityReportModel,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.common_extra_options_report), "left", bold = true)
        // This section takes no currency symbol because it prints only names and quantities, in
        // two columns.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_extra_options), null, ResourceStrings.getStringOrId(R.string.print_quantity))

        // 内容
        PrintLineBuilder.addSeparatorLine(models)

        report.items?.forEach {
            // One row per extra option with its quantity. A null item list prints no rows but
            // still prints the total.
            PrintLineBuilder.addTwoColumnRow(models, it.name.orEmpty(),null, it.quantity.toString())
        }

        PrintLineBuilder.addSeparatorLine(models)
        // The total row prints report.quantity rather than a count computed from the rows above.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total),null, report.quantity.toString())


        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将商品销售报表添加到打印行列表中（包含商品及其副商品子项）。
     */
    fun printProductReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: AmountQuantityReportModel,
        customCurrencySymbol: String,
    ) {
        // region 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_product_report), "left", bold = true)
        // The header columns are product, price and quantity. Both product rows and their sub rows
        // below use them.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_product),null, ResourceStrings.getStringOrId(R.string.print_price),null,
            ResourceStrings.getStringOrId(R.string.print_quantity))
        // endregion

        PrintLineBuilder.addSeparatorLine(models)

        // 商品及其副商品列表
        report.items?.forEach { it ->
            // 打印商品名称
            PrintLineBuilder.addThreeColumnRow(models, it.name ?: "", null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
                it.quantity.toString())
            // 副商品列表
            it.sub_list?.forEach { subData ->
                // 打印副商品
                PrintLineBuilder.addThreeColumnRow(models, subData.name ?: "", null, (subData.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
                    subData.quantity.toString())
            }
        }

        // region 合计
        PrintLineBuilder.addSeparatorLine(models)

        // The total row uses the report's amount and quantity, not a sum of the product and sub
        // rows.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total),null, (report.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
            report.quantity.toString())
        // endregion

        PrintLineBuilder.addBlankLines(models)
    }


    /**
     * 将卡类型（Card Types）报表添加到打印行列表中。
     */
    fun printCardTypesReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: ReportV3CommonListModel,
        customCurrencySymbol: String,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_card_types_report), "left", bold = true)
        // The header columns are card type, total sales and quantity. The rows follow the same
        // structure as the waiter and cashier sections.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_card_types),null, ResourceStrings.getStringOrId(R.string.print_total_sales),null,
            ResourceStrings.getStringOrId(R.string.print_quantity))

        PrintLineBuilder.addSeparatorLine(models)

        // 内容
        report.items?.forEach {
            // One row per card type, with a null name printed empty and a null amount printed as
            // zero.
            PrintLineBuilder.addThreeColumnRow(models, it.name.orEmpty(), null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
                it.quantity.toString())
        }
        // The closing separator is added only when the item list is non-empty, so an empty report
        // shows the total right after the header separator.
        if (report.items?.isNotEmpty() == true) {
            PrintLineBuilder.addSeparatorLine(models)
        }

        // The total row uses the report's total_amount and total_quantity, each defaulting to
        // zero.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total),null, (report.total_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
            (report.total_quantity ?: 0).toString())

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将员工（收银员）报表添加到打印行列表中。
     */
    fun printCashierReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: ReportV3CommonListModel,
        customCurrencySymbol: String,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_cashier_report), "left", bold = true)
        // The header columns are cashier, total sales and quantity.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.quickly_switch_pin_login_cashier),null, ResourceStrings.getStringOrId(R.string.print_total_sales),null,
            ResourceStrings.getStringOrId(R.string.print_quantity))

        PrintLineBuilder.addSeparatorLine(models)

        // 内容
        report.items?.forEach {
            // One row per cashier entry, with name and amount defaulting to empty and zero.
            PrintLineBuilder.addThreeColumnRow(models, it.name.orEmpty(), null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
                it.quantity.toString())
        }
        // A second separator is drawn only when there were rows to close off.
        if (report.items?.isNotEmpty() == true) {
            PrintLineBuilder.addSeparatorLine(models)
        }

        // Totals come from the report fields, not from the listed rows.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total),null, (report.total_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
            (report.total_quantity ?: 0).toString())

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将订单渠道（Order Channel）报表添加到打印行列表中。
     */
    fun printOrderChannelReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: ReportV3CommonSummaryModel,
        customCurrencySymbol: String,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_order_channel_report), "left", bold = true)
        // The header columns are order channel, total sales and quantity. This report reads its
        // rows from list rather than items.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_order_channel),null, ResourceStrings.getStringOrId(R.string.print_total_sales),null,
            ResourceStrings.getStringOrId(R.string.print_quantity))

        PrintLineBuilder.addSeparatorLine(models)

        // 内容
        report.list?.forEach {
            // Each channel name goes through OrderLabels.channelName for its display label, after
            // a null name is replaced by an empty string.
            PrintLineBuilder.addThreeColumnRow(models, OrderLabels.channelName(it.name.orEmpty()), null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
                it.quantity.toString())
        }
        // The separator before the total is drawn only when the list has entries.
        if (report.list?.isNotEmpty() == true) {
            PrintLineBuilder.addSeparatorLine(models)
        }

        // The total row defaults each missing total to zero.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total),null, (report.total_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
            (report.total_quantity ?: 0).toString())

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将订单类型（Order Type）报表添加到打印行列表中。
     */
    fun printOrderTypeReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: ReportV3CommonSummaryModel,
        customCurrencySymbol: String,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_order_type_rseport), "left")
        // The title above this header is not bold, and the header columns are order types, total
        // sales and quantity.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.print_order_types),null, ResourceStrings.getStringOrId(R.string.print_total_sales),null,
            ResourceStrings.getStringOrId(R.string.print_quantity))

        // This section draws the short centered "---------" divider instead of
        // PrintLineBuilder.addSeparatorLine, both under the header and before the total.
        models.add(CommonPrintModel(content = "---------", scaleWidth = 1, align = "center"))

        // 内容
        report.list?.forEach {
            // Each type name goes through OrderLabels.typeName for its display label.
            PrintLineBuilder.addThreeColumnRow(models, OrderLabels.typeName(it.name.orEmpty()), null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
                it.quantity.toString())
        }
        if (report.list?.isNotEmpty() == true) {
            // The closing divider appears only when the list has entries, as in the other list
            // sections.
            models.add(CommonPrintModel(content = "---------", scaleWidth = 1, align = "center"))
        }

        // The total row uses the report totals, defaulting to zero.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total),null, (report.total_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
            (report.total_quantity ?: 0).toString())

        // One blank line from PrintLineFactory ends this section, not the builder's blank spacing.
        models.addAll(PrintLineFactory.createBlankLines(1))
    }


    /**
     * 将现金抽屉（Pay In / Pay Out）报表添加到打印行列表中。
     */
    fun printPayInPayOutReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: CashDrawerReportModel,
        customCurrencySymbol: String,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_pay_in_pay_out), "left", bold = true)

        // Pay in
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_pay_in),null, "")

        // Under the pay-in heading, only entries with a positive amount are listed, each note
        // translated through localizeCashNote.
        report.pay_in_list?.forEach {
            if ((it.amount ?: 0) > 0) {
                PrintLineBuilder.addTwoColumnRow(models, localizeCashNote(it.name.orEmpty()),null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
            }
        }
        // The pay-in total is report.pay_in_total as supplied, shown even when no entries were
        // listed.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total), null,(report.pay_in_total ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))

        // The separator splits the pay-in block from the pay-out block, which follows the same
        // pattern.
        PrintLineBuilder.addSeparatorLine(models)

        // Pay out
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.print_pay_out), null,"")

        // Pay-out entries are filtered the same way: only positive amounts appear, and their notes
        // are localized.
        report.pay_out_list?.forEach {
            if ((it.amount ?: 0) > 0) {
                PrintLineBuilder.addTwoColumnRow(models, localizeCashNote(it.name.orEmpty()),null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))
            }
        }
        // The pay-out amounts carry no "-" prefix here. Both totals are printed as plain amounts.
        PrintLineBuilder.addTwoColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total), null,(report.pay_out_total ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol))

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将支付方式（Payment Method）报表添加到打印行列表中。
     */
    fun printPaymentMethodReport(
        models: MutableList<CommonPrintModel>,
        printerEntity: PrinterEntity,
        report: ReportV3CommonListModel,
        customCurrencySymbol: String,
    ) {
        // 标题行
        PrintLineBuilder.addTextLine(models, ResourceStrings.getStringOrId(R.string.print_payment_method_report), "left", bold = true)
        // The header columns are payment method, total sales and quantity.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.new_print_payment_method),null, ResourceStrings.getStringOrId(R.string.print_total_sales),null,
            ResourceStrings.getStringOrId(R.string.print_quantity))

        PrintLineBuilder.addSeparatorLine(models)

        // 内容（跳过没有名称的支付方式）
        report.items?.forEach {
            // Items without a name are skipped entirely. Named items are labeled through
            // PaymentChannels.getPayChannelLabel.
            val name = it.name
            if (name != null) {
                // The amount defaults to zero when null, and the quantity is printed with toString
                // exactly as stored.
                PrintLineBuilder.addThreeColumnRow(models, PaymentChannels.getPayChannelLabel(name), null, (it.amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
                    it.quantity.toString())
            }
        }
        // This check looks at the raw list, not at how many rows were printed. If every item lacks
        // a name, the separator is still drawn, with no rows above it.
        if (report.items?.isNotEmpty() == true) {
            PrintLineBuilder.addSeparatorLine(models)
        }

        // The total row uses the report totals, so it also counts any skipped unnamed items that
        // those totals include.
        PrintLineBuilder.addThreeColumnRow(models, ResourceStrings.getStringOrId(R.string.common_total),null, (report.total_amount ?: 0).toMoney(customCurrencySymbol = customCurrencySymbol), null,
            (report.total_quantity ?: 0).toString())

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 将打印行下发到打印机。
     */
    fun finish(printerEntity: PrinterEntity, models: MutableList<CommonPrintModel>) {
        // Hands the complete list of lines to the shared printer to print in batches. This is the
        // only place where lines leave this object.
        printer.printInBatches(printerEntity, models)
    }

    /**
     * 将所有报表内容组装并打印。
     *
     * @param printerEntity 打印机实体
     */
    suspend fun printReport(
        printerEntity: PrinterEntity,
        shopName: String,
        startTime: Long,
        endTime: Long,
        reportData: ReportPrintDataV3Model,
        reportTypes: List<String>,
        customCurrencySymbol: String,
        isFeeV2: Boolean,
    ) {
        // All the work, including waiting for the lock and sending to the printer, runs on the IO
        // dispatcher, so the calling coroutine can stay on another thread.
        withContext(Dispatchers.IO) {
            // The lock is fetched by the printer's sn, so jobs for the same device wait for each
            // other while other devices are not blocked.
            val lock = PrinterService.getDeviceLock(printerEntity.sn)

            // Both dates are formatted to day precision before the lock is taken. The header
            // therefore only ever shows whole days.
            val startTxt = TimezoneDateManager.formatMillis(startTime, "yyyy-MM-dd")
            val endTxt = TimezoneDateManager.formatMillis(endTime, "yyyy-MM-dd")
            // The try block guarantees that the finally block releases the lock after a failure
            // anywhere in building or sending the lines.
            try {
                // 加锁，确保同一台打印机上的报表打印任务串行执行
                lock.lock()
                // region 报表头部
                val models = mutableListOf<CommonPrintModel>()
                // region 店铺名称
                models.add(CommonPrintModel(content = shopName, scaleWidth = 1, align = "center", bold = true))
                // endregion
                // region 日期或日期区间
                val time = "$startTxt${if (endTxt == startTxt) "" else " - $endTxt"}"
                // When start and end fall on the same formatted day, only one date is printed.
                // Otherwise the two are joined as "start - end".
                models.add(CommonPrintModel(content = time, scaleWidth = 1, align = "center"))
                // endregion
                models.addAll(PrintLineFactory.createBlankLines(1))

                // The centered store-orders title is added only when at least one report type was
                // requested. Its width comes from the printer's print_width.
                if (reportTypes.isNotEmpty()) {
                    val title = PrinterHelper.instance.buildCenteredTitle(ResourceStrings.getStringOrId(R.string.print_store_orders), printerEntity.print_width)
                    models.add(CommonPrintModel(content = title, scaleWidth = 1, align = "center"))
                    models.addAll(PrintLineFactory.createBlankLines(1))
                }

                // 定义打印的报表内容
                // region 堂食订单报表
                reportData.self_operated_order_report?.let { reportV3 ->
                    // region 店铺营业概况
                    if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_summary.name)) {
                        // region 营业概况
                        reportV3.sales_overview?.let { printSalesOverview(models, printerEntity, it, customCurrencySymbol) }
                        // endregion

                        // region 营业金额统计
                        if (isFeeV2) {
                            // v2
                            reportV3.completed_order_summary_v2?.let {
                                // isFeeV2 picks exactly one fee summary: the v2 model or the v1
                                // model. If the chosen model is null, no fee summary is printed,
                                // even when the other model is present.
                                printOrderSummaryV2(models, ResourceStrings.getStringOrId(R.string.print_fee_summary), printerEntity, it, customCurrencySymbol)
                            }
                        } else {
                            // 旧版
                            reportV3.completed_order_summary?.let {
                                printOrderSummary(models, ResourceStrings.getStringOrId(R.string.print_fee_summary), printerEntity, it, customCurrencySymbol)
                            }
                        }
                        // endregion
                    }
                    // endregion

                    // region 堂食订单-订单类型报表
                    if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_type.name)) {
                        // The order type and order channel sections read the summary models, which
                        // use the list field.
                        reportV3.order_type_summary?.let { printOrderTypeReport(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 堂食订单-订单渠道报表
                    if (reportTypes.contains(NewReportTypes.completed_self_operated_orders_source.name)) {
                        reportV3.order_source_summary?.let { printOrderChannelReport(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 小费报表
                    if (reportTypes.contains(NewReportTypes.tips_report.name)) {
                        // Tips and tax sections follow the overview, each controlled by its own
                        // report type.
                        reportV3.tips_report?.let { printTips(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 税收报表
                    if (reportTypes.contains(NewReportTypes.self_operated_order_tax_report.name)) {
                        reportV3.tax_report?.let { printTaxReport(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 支付方式
                    if (reportTypes.contains(NewReportTypes.checkout_payment_method.name)) {
                        // The payment method and card type sections both use the common list model
                        // and its total fields.
                        reportV3.payment_method_report?.let { printPaymentMethodReport(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 卡类型
                    if (reportTypes.contains(NewReportTypes.checkout_payment_card.name)) {
                        reportV3.payment_card_report?.let { printCardTypesReport(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 员工管理-服务员
                    if (reportTypes.contains(NewReportTypes.staff_management_with_waiter.name)) {
                        // The waiter and cashier sections come from separate report types and
                        // print as separate blocks.
                        reportV3.waiter_report?.let { printWaiter(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 员工管理-收银员
                    if (reportTypes.contains(NewReportTypes.staff_management_with_cashier.name)) {
                        reportV3.cashier_report?.let { printCashierReport(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 收银抽屉报表
                    if (reportTypes.contains(NewReportTypes.cash_drawer_report.name)) {
                        // The cash drawer section prints the pay-in and pay-out lists of the
                        // self-operated report.
                        reportV3.cash_drawer_report?.let { printPayInPayOutReport(models, printerEntity, it, customCurrencySymbol) }
                    }

                    // region 特殊情况
                    if (reportTypes.contains(NewReportTypes.self_operated_order_special_case.name)) {
                        // The special case section lists items without a total row.
                        reportV3.special_case_report?.let { printSpecialCase(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 品类销售
                    if (reportTypes.contains(NewReportTypes.self_operated_order_category_sale_report.name)) {
                        // Category, product, extra needing and extra option sales follow in a
                        // fixed order. Only the extra option section is called without a currency
                        // symbol.
                        reportV3.category_report?.let { printCategoryReport(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 商品销售
                    if (reportTypes.contains(NewReportTypes.self_operated_order_product_sale_report.name)) {
                        reportV3.product_report?.let { printProductReport(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 附加需求销售
                    if (reportTypes.contains(NewReportTypes.self_operated_order_extra_needing_report.name)) {
                        // The extra needing section prints its rows and a total from the report's
                        // own amount and quantity.
                        reportV3.extra_needing_report?.let { printExtraNeedingReport(models, printerEntity, it, customCurrencySymbol) }
                    }
                    // endregion

                    // region 附加选项销售
                    if (reportTypes.contains(NewReportTypes.self_operated_order_extra_option_report.name)) {
                        // Extra options are printed only as names and quantities.
                        reportV3.extra_option_report?.let { printExtraOptionsReport(models, printerEntity, it) }
                    }
                    // endregion
                }
                // endregion

                // region 外卖订单报表
                reportData.third_party_order_report?.let { reportV3 ->
                    // region 店铺营业概况
                    if (reportTypes.contains(NewReportTypes.completed_3rd_orders_summary.name)) {
                        // region 营业概况
                        reportV3.platform_summary?.let { platformSummary ->
                            if (platformSummary.isNotEmpty()) {
                                // The third-party title and its spacing appear only when the
                                // platform list is non-empty, so an empty list leaves no empty
                                // heading on the slip.
                                val title = PrinterHelper.instance.buildCenteredTitle(ResourceStrings.getStringOrId(R.string.print_third_party_orders), printerEntity.print_width)
                                // The heading text is centered by buildCenteredTitle and then
                                // printed bold and center aligned.
                                PrintLineBuilder.addTextLine(models, title, "center", bold = true)
                                // Blank spacing separates the centered heading from the platform
                                // table.
                                PrintLineBuilder.addBlankLines(models)
                                // 按平台统计
                                printPlatformSummary(models, printerEntity, platformSummary, customCurrencySymbol)
                            }
                        }
                        // endregion

                    }
                    // endregion
                }
                // endregion
                PrintLineBuilder.addBlankLines(models)
                // 打印时间
                PrintLineBuilder.addTwoColumnRow(
                    models, ResourceStrings.getStringOrId(R.string.print_print_time), null, TimezoneDateManager.formatMillis(System.currentTimeMillis(),"MM-dd HH:mm"),)
                // 留白
                models.addAll(PrintLineFactory.createBlankLines(4))
                // 切纸
                models.add(
                    CommonPrintModel(
                        type = CommonPrintType.Cut
                    )
                )

                // region 开始执行打印队列
                finish(printerEntity, models)
                // endregion
            } finally {
                // Releasing the lock in finally lets the next job for this printer start, whether
                // printing succeeded or threw. The batch send in finish runs before this point,
                // while the lock is still held.
                lock.unlock()
            }
        }
    }
}
