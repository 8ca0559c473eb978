/*
 * Builds and prints an end-of-day shift settlement receipt. printGalneZa runs on the IO dispatcher
 * and holds a lock obtained for the device serial. While holding it, it fills one list of
 * CommonPrintModel rows in a fixed order: title and shop name, shift times and counts, then the
 * section blocks, then print time, feed lines and a cut command. The section blocks are added only
 * when a printer entity is given. Each private section method only appends to that shared list,
 * and printToDevice hands the finished list to the shared TemplatePrinter in one call.
 */
package app.printer.shift

import app.format.LanguageUtils
import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.format.TimezoneDateManager

import com.fensaren.data.printer.common_template.CommonPrintModel
import app.print.PrintLineFactory

import app.print2.DurationFormatter
import app.print2.toPrintLabel

import app.print3.PrintLineBuilder
import app.print3.TemplatePrinter

import app.pricing.PaymentChannels

import app.printer2.PrinterService

import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R

import kotlin.concurrent.withLock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GalneZaTemplate {

    /**
     * Obtained once when the object is first used and shared by every receipt printed through
     * printToDevice.
     */
    private val textFormatter = TemplatePrinter.getInstance()

    /**
     * 打印换班结算凭证
     * 
     * @param detail 换班结算详情
     * @param deviceSn 设备序列号
     * @param shopName 商店名称
     */
    suspend fun printGalneZa(
        detail: GalneZaModel,
        soldProduct: List<ProductSkuModel>,
        deviceSn: String,
        shopName: String,
        printerEntity: PrinterEntity?,
        customCurrencySymbol: String?,
    ) {
        // Moves all list building and the blocking lock wait off the caller's thread. The suspend
        // function returns only after the receipt has been handed to the printer.
        withContext(Dispatchers.IO) {
            // The lock from getDeviceLock is held across both building and sending. When two calls
            // get the same lock, one whole receipt is finished before the other starts.
            PrinterService.getDeviceLock(deviceSn).withLock {
                val models = mutableListOf<CommonPrintModel>()

                // 添加标题部分
                PrintLineBuilder.addTextLine(
                    models,
                    ResourceStrings.getStringOrId(R.string.end_end_of_day_report),
                    align = "center",
                    size = 1,
                )

                // The shop name is printed exactly as passed in, centred under the localized title
                // at the same size.
                PrintLineBuilder.addTextLine(
                    models,
                    shopName,
                    align = "center",
                    size = 1,
                )

                // Separates the centred header from the label/value rows that follow.
                PrintLineBuilder.addBlankLines(models)

                // 添加基本信息
                detail.times?.start_time?.let {
                    // Each header row below is added only when its value is non-null. A missing
                    // value drops the whole row rather than printing an empty one.
                    PrintLineBuilder.addTwoColumnRow(
                        models,
                        ResourceStrings.getStringOrId(R.string.end_opened_at),
                        rightContentText = TimezoneDateManager.formatMillis(it, "yyyy-MM-dd HH:mm")
                    )
                }

                // Uses the same full-date pattern as the opening time, so both ends of the shift
                // show year, month, day, hour and minute.
                detail.times?.end_time?.let {
                    PrintLineBuilder.addTwoColumnRow(
                        models,
                        ResourceStrings.getStringOrId(R.string.end_closed_at),
                        rightContentText = TimezoneDateManager.formatMillis(it, "yyyy-MM-dd HH:mm")
                    )
                }

                // The value is divided by 1000 and then by 60 before formatting. For example,
                // 5,400,000 reaches formatDuration as 90. A null result from formatDuration prints
                // as an empty right column.
                detail.duration?.let {
                    PrintLineBuilder.addTwoColumnRow(
                        models,
                        ResourceStrings.getStringOrId(R.string.end_duration),
                        rightContentText = DurationFormatter.formatDuration(it / 1000 / 60).orEmpty()
                    )
                }

                // Count values are turned into text with a string template and printed without any
                // number formatting.
                detail.quantity_summary?.shift_total?.let {
                    PrintLineBuilder.addTwoColumnRow(
                        models,
                        ResourceStrings.getStringOrId(R.string.end_number_of_shifts),
                        rightContentText = "$it"
                    )
                }

                // Same pattern as the shift count: a row only when quantity_summary and
                // shift_person_total are both present.
                detail.quantity_summary?.shift_person_total?.let {
                    PrintLineBuilder.addTwoColumnRow(
                        models,
                        ResourceStrings.getStringOrId(R.string.end_number_of_people_on_duty),
                        rightContentText = "$it"
                    )
                }

                // A creator that is null or an empty string both leave out the closed-by row.
                detail.creator?.let {
                    if (it.isNotEmpty()) {
                        PrintLineBuilder.addTwoColumnRow(
                            models,
                            ResourceStrings.getStringOrId(R.string.end_closed_by),
                            rightContentText = it
                        )
                    }
                }

                // 处理不同类型的分区
                if (printerEntity != null) {
                    // 1. 实际销售区
                    printSalesSection(models, printerEntity, detail, customCurrencySymbol)

                    // 2. 支付汇总区
                    printPaymentsSection(models, printerEntity, detail, customCurrencySymbol)

                    // 3. 报单区
                    printOrdersSection(models, printerEntity, detail)

                    // 4. 退款区
                    printRefundSection(models, printerEntity, detail, customCurrencySymbol)

                    // 5. 优惠区
                    // 5.1 折扣总额区块
                    printDiscountTotalSection(models, printerEntity, detail, customCurrencySymbol)

                    // 5.2 折扣清单区块
                    printDiscountListSection(models, printerEntity, detail, customCurrencySymbol)

                    // 6. 税费区
                    printTaxSection(models, printerEntity, detail, customCurrencySymbol)

                    // 7. renew充值区
                    printReloadSection(models, printerEntity, detail, customCurrencySymbol)
                    // 8. SKU汇总
                    printProductsSection(models, printerEntity, soldProduct)
                }

                // 添加打印时间
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.print_print_time),
                    rightContentText = TimezoneDateManager.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm")
                )
                // 添加空行和切纸命令
                models.addAll(PrintLineFactory.createBlankLines(4))
                // The cut command comes after the four blank lines so the printed content has been
                // fed past the cutter first.
                models.add(CommonPrintModel(type = CommonPrintType.Cut))

                // 使用批量打印
                printerEntity?.let {
                    // With a null printerEntity, the header rows are still built but nothing is
                    // sent, because this is the only place the list leaves the method.
                    printToDevice(it, models)
                }
            }
        }
    }

    /**
     * Always adds the section title. Each of the in-store, online and total rows appears only when
     * its amount is non-null, so a section with no amounts shows just the title and a blank line.
     */
    private fun printSalesSection(
        models: MutableList<CommonPrintModel>,
        context: PrinterEntity,
        detail: GalneZaModel,
        customCurrencySymbol: String?,
    ) {
        PrintLineBuilder.addTextLine(
            models,
            ResourceStrings.getStringOrId(R.string.end_actual_sales),
            align = "left",
            size = 1
        )
        detail.amount_summary?.in_store_total?.let {
            PrintLineBuilder.addTwoColumnRow(
                models,
                ResourceStrings.getStringOrId(R.string.end_in_store_sales),
                rightContentText = MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = customCurrencySymbol.orEmpty()),
            )
        }

        detail.amount_summary?.online_total?.let {
            PrintLineBuilder.addTwoColumnRow(
                models,
                ResourceStrings.getStringOrId(R.string.end_online_sales),
                rightContentText = MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = customCurrencySymbol.orEmpty()),
            )
        }

        detail.amount_summary?.revenue_total?.let {
            PrintLineBuilder.addTwoColumnRow(
                models,
                ResourceStrings.getStringOrId(R.string.end_total),
                rightContentText = MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = customCurrencySymbol.orEmpty()),
            )
        }
        // Every section method ends with a blank line so the next section's title starts on its
        // own row.
        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * Unlike the sales rows, the discount row is always printed. A missing discount_total falls
     * back to 0L and is formatted as a zero amount.
     */
    private fun printDiscountTotalSection(
        models: MutableList<CommonPrintModel>,
        context: PrinterEntity,
        detail: GalneZaModel,
        customCurrencySymbol: String?,
    ) {
        PrintLineBuilder.addTextLine(
            models,
            ResourceStrings.getStringOrId(R.string.end_discount_summary),
            align = "left",
            size = 1,
        )
        PrintLineBuilder.addTwoColumnRow(
            models,
            ResourceStrings.getStringOrId(R.string.print_discount),
            rightContentText = MoneyFormatter.formatWithCustomSymbol(
                detail.amount_summary?.discount_total ?: 0L,
                customCurrencySymbol = customCurrencySymbol.orEmpty()),
        )
        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * Prints nothing at all, not even a title, when order_discount_list is null or empty.
     */
    private fun printDiscountListSection(
        models: MutableList<CommonPrintModel>,
        context: PrinterEntity,
        detail: GalneZaModel,
        customCurrencySymbol: String?,
    ) {
        if (!detail.order_discount_list.isNullOrEmpty()) {
            PrintLineBuilder.addTextLine(
                models,
                ResourceStrings.getStringOrId(R.string.shift_op_discount_reason),
                align = "left",
                size = 1,
            )




            // The header uses the same three-column layout as the item rows below, so the labels
            // line up over name, quantity and amount.
            PrintLineBuilder.addThreeColumnRow(
                models,
                ResourceStrings.getStringOrId(R.string.print_name),
                middleContentText = ResourceStrings.getStringOrId(R.string.print_quantity),
                rightContentText = ResourceStrings.getStringOrId(R.string.print_price),
            )

            PrintLineBuilder.addSeparatorLine(models)
            // The non-null assertion relies on the isNullOrEmpty check that guards this block.
            for (discountItem in detail.order_discount_list!!) {
                // A missing name prints as "-" and a missing amount as zero, so each list entry
                // still produces a row.
                val name = discountItem.name ?: "-"
                val quantity = discountItem.quantity.toString()
                val amount = MoneyFormatter.formatWithCustomSymbol(
                    discountItem.amount ?: 0L,
                    customCurrencySymbol = customCurrencySymbol.orEmpty(),
                )

                // Arguments are named, so listing rightContentText before middleContentText does
                // not change the column order.
                PrintLineBuilder.addThreeColumnRow(
                    models,
                    leftContentText = name,
                    rightContentText = amount,
                    middleContentText = quantity,
                )
            }
            PrintLineBuilder.addBlankLines(models)
        }
    }

    /**
     * Skipped entirely when in_store_details is null or empty. The total row inside is also
     * skipped when in_store_pay_in_total is null, even if detail rows were printed.
     */
    private fun printPaymentsSection(
        models: MutableList<CommonPrintModel>,
        context: PrinterEntity,
        detail: GalneZaModel,
        customCurrencySymbol: String?,
    ) {
        if (!detail.amount_summary?.in_store_details.isNullOrEmpty()) {
            PrintLineBuilder.addTextLine(
                models,
                ResourceStrings.getStringOrId(R.string.end_payment_summary),
                align = "left",
                size = 1,
            )

            for (paymentItem in detail.amount_summary?.in_store_details!!) {
                // The row label comes from the combination of channel, sub-channel and payment
                // form rather than a single field.
                val label = PaymentChannels.getPayChannelLabel(
                    paymentItem.channel,
                    paymentItem.sub_channel,
                    paymentItem.payment_form
                )
                val amount = paymentItem.amount
                val formattedAmount =
                    MoneyFormatter.formatWithCustomSymbol(amount, customCurrencySymbol = customCurrencySymbol.orEmpty())
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    leftContentText = label,
                    rightContentText = formattedAmount,
                )
            }

            // This total is taken from the summary rather than summed from the rows above, so the
            // printed total is whatever in_store_pay_in_total holds.
            detail.amount_summary?.in_store_pay_in_total?.let {
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    ResourceStrings.getStringOrId(R.string.end_total),
                    rightContentText = MoneyFormatter.formatWithCustomSymbol(it, customCurrencySymbol = customCurrencySymbol.orEmpty()),
                )
            }
            PrintLineBuilder.addBlankLines(models)
        }
    }

    /**
     * Takes no currency symbol because it prints counts, not money. The block appears only when
     * order_details has entries.
     */
    private fun printOrdersSection(
        models: MutableList<CommonPrintModel>,
        context: PrinterEntity,
        detail: GalneZaModel,
    ) {
        if (!detail.quantity_summary?.order_details.isNullOrEmpty()) {
            PrintLineBuilder.addTextLine(
                models,
                ResourceStrings.getStringOrId(R.string.end_order_summary),
                align = "left",
                size = 1,
            )

            for (orderDetailItem in detail.quantity_summary?.order_details!!) {
                // A null type is mapped through toPrintLabel as an empty string, and a null count
                // prints as "0", so every entry yields a row.
                val type = orderDetailItem.type ?: ""
                val typeLabel = type.toPrintLabel()
                val value = (orderDetailItem.count ?: 0L).toString()
                PrintLineBuilder.addTwoColumnRow(
                    models,
                    leftContentText = typeLabel,
                    rightContentText = value,
                )
            }
            PrintLineBuilder.addBlankLines(models)
        }
    }

    /**
     * Always printed when a printer entity is given. A null refund_total shows as a zero amount
     * rather than hiding the section.
     */
    private fun printRefundSection(
        models: MutableList<CommonPrintModel>,
        context: PrinterEntity,
        detail: GalneZaModel,
        customCurrencySymbol: String?,
    ) {
        PrintLineBuilder.addTextLine(
            models,
            ResourceStrings.getStringOrId(R.string.end_refund_summary),
            align = "left",
            size = 1,
        )

        PrintLineBuilder.addTwoColumnRow(
            models,
            ResourceStrings.getStringOrId(R.string.end_refund_amount),
            rightContentText = MoneyFormatter.formatWithCustomSymbol(
                detail.amount_summary?.refund_total ?: 0L,
                customCurrencySymbol = customCurrencySymbol.orEmpty(),
            ),
        )
        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * Follows the same always-printed pattern as refunds. A null reload_total prints as zero.
     */
    private fun printReloadSection(
        models: MutableList<CommonPrintModel>,
        context: PrinterEntity,
        detail: GalneZaModel,
        customCurrencySymbol: String?,
    ) {
        PrintLineBuilder.addTextLine(
            models,
            ResourceStrings.getStringOrId(R.string.end_reload_summary),
            align = "left",
            size = 1,
        )
        PrintLineBuilder.addTwoColumnRow(
            models,
            ResourceStrings.getStringOrId(R.string.end_reload_amount),
            rightContentText = MoneyFormatter.formatWithCustomSymbol(
                detail.amount_summary?.reload_total ?: 0L,
                customCurrencySymbol = customCurrencySymbol.orEmpty(),
            ),
        )
        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * Follows the same always-printed pattern. A null tax_total prints as a zero amount.
     */
    private fun printTaxSection(
        models: MutableList<CommonPrintModel>,
        context: PrinterEntity,
        detail: GalneZaModel,
        customCurrencySymbol: String?,
    ) {
        PrintLineBuilder.addTextLine(
            models,
            ResourceStrings.getStringOrId(R.string.end_tax_summary),
            align = "left",
            size = 1,
        )


        PrintLineBuilder.addTwoColumnRow(
            models,
            ResourceStrings.getStringOrId(R.string.end_tax_amount),
            rightContentText = MoneyFormatter.formatWithCustomSymbol(
                detail.amount_summary?.tax_total ?: 0L,
                customCurrencySymbol = customCurrencySymbol.orEmpty()
            ),
        )

        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 打印已售商品部分
     */
    private fun printProductsSection(
        models: MutableList<CommonPrintModel>,
        context: PrinterEntity,
        soldProducts: List<ProductSkuModel>,
    ) {
        // The title is added even when soldProducts is empty, giving a header followed directly by
        // a blank line.
        PrintLineBuilder.addTextLine(
            models,
            ResourceStrings.getStringOrId(R.string.end_sold_products),
            align = "left",
            size = 1,
        )

        for (product in soldProducts) {
            // 规格名称放在括号内
            val specName = product.spec_name ?: ""
            // The spec name is shown in full-width parentheses only when LanguageUtils does not
            // treat it as a default label. For example, spu "Latte" with spec "Large" prints
            // "Latte（Large）". A null spu_name leaves only the bracketed spec.
            val specDisplay = if (!LanguageUtils.isDefaultLabel(specName)) "（${specName}）" else ""
            val productName = "${product.spu_name ?: ""}$specDisplay"
            val quantityStr = product.quantity.toString()

            // The left column is the combined product and spec name, and the right column is the
            // quantity as plain text.
            PrintLineBuilder.addTwoColumnRow(
                models,
                leftContentText = productName,
                rightContentText = quantityStr,
            )
        }
        PrintLineBuilder.addBlankLines(models)
    }

    /**
     * 打印到设备
     * @param printerEntity 打印设备实体
     * @param models 打印元素列表
     */
    fun printToDevice(printerEntity: PrinterEntity, models: MutableList<CommonPrintModel>) {
        // This sends the whole list in one call. The device lock is taken only in
        // printGalneZa, not here.
        textFormatter.printInBatches(printerEntity, models)
    }
}
