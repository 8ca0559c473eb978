/*
 * Prints sample receipts to a printer identified by a device serial number, one printer call per
 * line, with fixed sample values in place of real order data. customReceiptPrintTest walks a
 * ReceiptTemplate section by section and prints each optional line only when its include flag is
 * enabled. printTest prints a fixed layout with sample dishes and an optional currency symbol.
 * Both functions move to the IO dispatcher and hold the per-device lock from PrinterService for
 * the whole receipt. Both call PrinterHelper in a fixed order that ends with feedPaper, and
 * release the lock in finally.
 */
package app.print3

import app.format.MoneyFormatter
import app.format.ResourceStrings
import app.printer2.PrinterService
import com.fensaren.data.printer.model.ReceiptTemplate
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import order.sample.sampleDishesItems
import printer.template.ReceiptTemplateUtils
import java.util.Locale

/**
 * 渲染 + 发打印 + 测试打印 — 消费 ReceiptTemplate。
 * - customReceiptPrintTest：把 ReceiptTemplate 的 section 展成对应 printer 调用
 * - printTest：固定格式测试页
 */
object TestTemplate {

    /**
     * Prints one template preview. deviceSn selects both the lock and the target of every printer
     * call. index, deviceSn and printerEntity are forwarded to ReceiptContent.buildReceiptItems
     * for the dish rows. receiptType picks the receipt name, the platform text, the dish-table
     * layout and the source value further down.
     */
    suspend fun customReceiptPrintTest(
        locale: Locale,
        templateModel: ReceiptTemplate,
        shopName: String,
        receiptType: String,
        deviceSn: String = "",
        index: Int = -1,
        printerEntity: PrinterEntity? = null
    ) {
        // The whole receipt runs inside this IO block, so the suspending caller resumes only after
        // feedPaper and the unlock have run.
        withContext(Dispatchers.IO) {
            // The lock is looked up per deviceSn, so jobs for the same device run one after
            // another and their lines cannot interleave on the paper.
            val deviceLock = PrinterService.getDeviceLock(deviceSn)

            try {
                // The lock is held from the first header line through the paper feed, which keeps
                // the receipt in one piece.
                deviceLock.lock()
                val template = templateModel
                // PrinterHelper is an object, so this is just a short alias; no printer state is
                // created here.
                val printer = PrinterHelper
                // Without a printer entity the brand is "universal", the mode "text" and the width
                // 0. These values feed printText, printSplitLine and feedPaper, while printTwoColumnRow and
                // the header and footer helpers take printerEntity itself.
                val printerBrand = printerEntity?.printer_brand ?: "universal"
                val printerMode = printerEntity?.printer_mode ?: "text"
                val printWidth = printerEntity?.print_width ?: 0

                // ✅ 打印模板头部内容
                printer.printHeader(template, deviceSn, printerEntity)

                // ===== Header =====
                // ✅ 根据模板配置决定是否打印商家名称
                if (ReceiptTemplateUtils.isPrintEnabled(template.header.status.include_store_name)) {
                    // Header lines pass 1 as the second number and "center" as the alignment,
                    // while body text lines further down pass 0 and null.
                    printer.printText(shopName, 0, 1, "center", false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)
                }

                // 根据模板配置决定是否打印收据名称
                if (ReceiptTemplateUtils.isPrintEnabled(template.header.status.include_receipt_name)) {
                    // food_back prints the remove-dishes string, and both kitchen types print the
                    // preparation-receipt string. Every other type yields "", so an empty centred
                    // line is still printed while the flag is on.
                    val receiptName = when (receiptType) {
                        "food_back" -> {
                            ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_remove_dishes)
                        }
                        "kitchen_preparation",
                        "kitchen_delivery" -> {
                            ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.preparation_receipt)
                        }
                        else -> ""
                    }
                    printer.printText(receiptName, 0, 1, "center", false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)
                }

                // 打印了商家名称或收据名称时空一行
                if (ReceiptTemplateUtils.isPrintEnabled(template.header.status.include_store_name) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.header.status.include_receipt_name)) {
                    // A single spacer line follows the header, printed whether one or both of the
                    // name flags is on. For example, store name on and receipt name off still
                    // gives exactly one blank line.
                    printer.printText(" ", 0, 0, null, false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)
                }

                // ===== Basic Info =====
                // 根据模板配置决定是否打印订单平台
                // ✅ 自提和自配送使用 "CalriLio"，其余使用 "Veltalia"
                val orderPlatform = if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_order_platform)) {
                    // Only the two customer_self_* types show "CalriLio". Every other type,
                    // customer_delivery included, shows "Veltalia".
                    if (receiptType == "customer_self_pick_up" ||
                        receiptType == "customer_self_delivery") {
                        "CalriLio"
                    } else {
                        "Veltalia"
                    }
                } else {
                    ""
                }

                // 根据模板配置决定是否打印桌号
                val tableNumber = if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_table)) {
                    // The next row joins platform and table with no separator. For example,
                    // customer_delivery with both flags on gives "Veltalia" followed directly by
                    // the table label and ":12C". If all three basic-info flags are off, the row
                    // is still printed, with two empty columns.
                    ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_table) + ":12C"
                } else {
                    ""
                }

                // 根据模板配置决定是否打印编号
                val mealNumber = if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_meal_number)) {
                    "# 0001"  // 示例编号
                } else {
                    ""
                }

                // 第一行：平台 + 桌号
                printer.printTwoColumnRow("${orderPlatform}${tableNumber}", mealNumber, false,
                    0, 0, deviceSn, printerEntity)

                // 根据模板配置决定是否打印订单类型
                if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_order_type)) {
                    val orderTypeLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_type)
                    // The right column is the label ReceiptContent derives from receiptType, not a
                    // fixed string.
                    printer.printTwoColumnRow(orderTypeLabel, ReceiptContent.receiptTypeLabel(receiptType), false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印配送方式（独立于订单类型）
                if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_delivery_method)) {
                    val deliveryMethodLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_method)
                    // This row shows the same receiptTypeLabel value as the order-type row, so
                    // both rows read alike when both flags are on.
                    printer.printTwoColumnRow(deliveryMethodLabel, ReceiptContent.receiptTypeLabel(receiptType), false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印预计送达时间
                if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_schedule)) {
                    val scheduleLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_schedule)
                    // The schedule is a fixed sample string and is not formatted from any time
                    // value.
                    printer.printTwoColumnRow(scheduleLabel, "Today,11:00~12:00", false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印备注
                if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_note)) {
                    val noteLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_remark)
                    // The note is printed as one text line of the form label:value, not as a
                    // two-column row like the lines above it.
                    printer.printText("${noteLabel}:Not spicy", 0, 0,
                        null, false, deviceSn, printerBrand, printerMode, 0, 0, null)
                }

                // 根据模板配置决定是否打印不需要餐具
                if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_tableware_requirement)) {
                    val tablewareText = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_not_need_cutlery)
                    // The tableware line is the bare label with no value appended.
                    printer.printText(tablewareText, 0, 0, null, false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)
                }

                // 有联系人、无接触或定位信息时先打印分割线
                if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_customer_info) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_contactless) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_address)) {
                    // One separator covers all three blocks below, and only one is printed even
                    // when all three flags are on.
                    printer.printSplitLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)
                }

                // ===== Customer Info =====
                // 根据模板配置决定是否打印联系人信息
                if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_customer_info)) {
                    val customerLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_customer)
                    // Customer info always prints two rows when enabled, the name row here and the
                    // phone row below.
                    printer.printTwoColumnRow(customerLabel, "Username", false,
                        0, 0, deviceSn, printerEntity)

                    val phoneLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_phone)
                    // The phone number is a fixed sample value.
                    printer.printTwoColumnRow(phoneLabel, "+00 (555)010-0000", false,
                        0, 0, deviceSn, printerEntity)
                }

                // ===== Contactless =====
                // 根据模板配置决定是否打印无接触信息
                if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_contactless)) {
                    val doNotRing = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_do_not_ring_the_bell)
                    // Contactless prints two independent text lines, do-not-ring and
                    // leave-at-door, and both are controlled by the one flag.
                    printer.printText(doNotRing, 0, 0, null, false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)

                    val leaveAtDoor = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_leave_at_the_door)
                    printer.printText(leaveAtDoor, 0, 0, null, false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)
                }

                // ===== Address =====
                // 根据模板配置决定是否打印定位信息
                if (ReceiptTemplateUtils.isPrintEnabled(template.basic_info.status.include_address)) {
                    val locationLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_location)
                    // The location label prints alone as a heading line. The five lines after it
                    // each have the form "label: sample value".
                    printer.printText(locationLabel, 0, 0, null, false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)

                    val addressLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_address)
                    // This and the following address lines use printText with default alignment,
                    // so long values are left to the printer's own wrapping.
                    printer.printText("${addressLabel}: Shipping address", 0, 0, null, false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)

                    val districtLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_district)
                    printer.printText("${districtLabel}: Maltepe", 0, 0, null, false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)

                    val buildingNoLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_building_no)
                    printer.printText("${buildingNoLabel}: 646", 0, 0, null, false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)

                    val floorLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_floor)
                    printer.printText("${floorLabel}: 2", 0, 0, null, false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)

                    val doorNumberLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_door_number)
                    printer.printText("${doorNumberLabel}: 25", 0, 0, null, false,
                        deviceSn, printerBrand, printerMode, 0, 0, null)
                }

                // ===== Dish List Header =====
                printer.printSplitLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)

                // 根据 receiptType 选择不同的表头格式
                // 厨房单和退菜单：只使用两栏（品名 + 数量），不包含金额栏
                if (receiptType == "food_back" ||
                    receiptType == "kitchen_preparation" ||
                    receiptType == "kitchen_delivery") {
                    // The two-column header here pairs with the kitchen and food_back branch of
                    // the dish rows, which carry no amount.
                    val nameLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_name)
                    val numLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_num)
                    printer.printTwoColumnRow(nameLabel, numLabel, false, 0, 0, deviceSn, printerEntity)
                } else {
                    // 其他单据：三栏（品名 + 数量 + 金额）
                    val nameLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_name)
                    val numLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_num)
                    val subTotalLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_sub_total)

                    // Every other receipt type gets a three-column header with name, quantity and
                    // subtotal.
                    printer.printColumnHeader(nameLabel, numLabel, subTotalLabel, deviceSn, printerEntity)
                }

                // The dish rows printed next receive a price flag that is false for exactly the
                // same three types as the header branch above. The header therefore has a price
                // column exactly when the rows do. The following flag is true only for food_back.
                printer.printSplitLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)

                // ===== Dishes =====
                // 厨房单和退菜单不显示金额；附加选项和附加需求按模板配置打印
                ReceiptContent.buildReceiptItems(
                    index,
                    deviceSn,
                    receiptType !in listOf("kitchen_preparation", "kitchen_delivery", "food_back"),
                    receiptType == "food_back",
                    ReceiptTemplateUtils.isPrintEnabled(template.product_info.status.include_extra_options),
                    ReceiptTemplateUtils.isPrintEnabled(template.product_info.status.include_extra_needing),
                    printerEntity
                )
                // This separator is printed unconditionally, so the dish list always sits between
                // two split lines whatever the template flags say.
                printer.printSplitLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)

                // ===== Price Summary =====
                // 根据模板配置决定是否打印商品金额
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_product_amount)) {
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.product_amount)
                    // Each price row is independent, and its sample amount is passed to
                    // MoneyFormatter.formatAmount as a Long.
                    printer.printTwoColumnRow(label, MoneyFormatter.formatAmount(123456789L), false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印额外费用
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_extra_fee)) {
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_extra_fee)
                    // The extra fee, tax, packing fee and delivery fee rows all show the same
                    // sample amount, 200L.
                    printer.printTwoColumnRow(label, MoneyFormatter.formatAmount(200L), false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印税费
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_tax)) {
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_tax)
                    printer.printTwoColumnRow(label, MoneyFormatter.formatAmount(200L), false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印包装费
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_packing_fee)) {
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_packing_fee)
                    printer.printTwoColumnRow(label, MoneyFormatter.formatAmount(200L), false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印配送费
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_delivery_fee)) {
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_delivery_fee)
                    // The fee amounts are not added into the total. The total row prints the same
                    // 123456789L as the product amount however many fee rows are enabled.
                    printer.printTwoColumnRow(label, MoneyFormatter.formatAmount(200L), false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印优惠券
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_coupon)) {
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_coupon)
                    // Coupon and discount put a literal "-" in front of the formatted amount, so
                    // the minus comes before any currency text that formatAmount produces.
                    printer.printTwoColumnRow(label, "-${MoneyFormatter.formatAmount(200L)}", false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印折扣
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_discount_amount)) {
                    val discountLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_discount)
                    // The discount row uses the same prefixed form as the coupon row.
                    printer.printTwoColumnRow(discountLabel,  "-${MoneyFormatter.formatAmount(200L)}",
                        false, 0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印总金额
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_total_amount)) {
                    val totalLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_total_amount)
                    // The total amount uses the same sample value as the product amount, so the
                    // two rows read identically.
                    printer.printTwoColumnRow(totalLabel, MoneyFormatter.formatAmount(123456789L), false,
                        0, 0, deviceSn, printerEntity)
                }

                // 如果有任何价格信息，打印分割线
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_product_amount) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_extra_fee) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_tax) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_packing_fee) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_delivery_fee) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_coupon) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_discount_amount) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_total_amount)) {
                    // The separator appears once if any of the eight price flags is on. Payment
                    // method and change are not in this list and get their own separator below.
                    printer.printSplitLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)
                }

                // ===== Payment =====
                // 根据模板配置决定是否打印支付方式
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_payment_method)) {
                    val paymentLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_payment_method)
                    // Two payment rows are printed, with "-1" and "-2" appended to the label, and
                    // both show the same sample amount.
                    printer.printTwoColumnRow("$paymentLabel-1", MoneyFormatter.formatAmount(123456789L), false,
                        0, 0, deviceSn, printerEntity)
                    printer.printTwoColumnRow("$paymentLabel-2", MoneyFormatter.formatAmount(123456789L), false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印找零
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_change)) {
                    val changeLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_change)
                    // Change is the raw string "-12" and does not go through MoneyFormatter, so it
                    // carries no currency formatting.
                    printer.printTwoColumnRow(changeLabel, "-12", false,
                        0, 0, deviceSn, printerEntity)
                }

                // 支付分割线：有支付方式或找零时显示
                if (ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_payment_method) ||
                    ReceiptTemplateUtils.isPrintEnabled(template.price_info.status.include_change)) {
                    // A separator prints only when at least one payment line above was printed.
                    printer.printSplitLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)
                }

                // ===== Footer =====
                // 根据模板配置决定是否打印第三方订单号
                if (ReceiptTemplateUtils.isPrintEnabled(template.footer.status.include_third_party_order_id)) {
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_platform_order_id)
                    // The third-party order id and the order id below both show the same sample
                    // number.
                    printer.printTwoColumnRow(label, "3243543546", false,
                        0, 0, deviceSn, printerEntity)
                }

                // 打印订单号
                if (ReceiptTemplateUtils.isPrintEnabled(template.footer.status.include_order_id)) {
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_order_id)
                    // The order id follows the same pattern as the platform order id row above.
                    printer.printTwoColumnRow(label, "3243543546", false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印来源
                if (ReceiptTemplateUtils.isPrintEnabled(template.footer.status.include_order_source)) {
                    // 外卖显示配送平台，其余显示服务员
                    val sourceValue = when (receiptType) {
                        "customer_self_pick_up",
                        "customer_self_delivery",
                        "customer_delivery" -> {
                            // All three customer_* types, customer_delivery included, show the
                            // delivery-platform label here. In the platform text above,
                            // customer_delivery was instead grouped with the other types.
                            val deliveryLabel = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_delivery_platform)
                            deliveryLabel
                        }
                        else -> {
                            // 显示服务员（这里写死一个示例）
                            "Waiter:张三"
                        }
                    }
                    // The source label is looked up after the value, and both land in one
                    // two-column row.
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_source)
                    // Non-delivery types print the fixed waiter sample as the value.
                    printer.printTwoColumnRow(label, sourceValue, false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印订单时间
                if (ReceiptTemplateUtils.isPrintEnabled(template.footer.status.include_order_time)) {
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_order_time)
                    // The order time and the print time below are the same fixed sample string,
                    // not the current time.
                    printer.printTwoColumnRow(label, "12-22  22:22", false,
                        0, 0, deviceSn, printerEntity)
                }

                // 根据模板配置决定是否打印打印时间
                if (ReceiptTemplateUtils.isPrintEnabled(template.footer.status.include_print_time)) {
                    val label = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_print_time)
                    printer.printTwoColumnRow(label, "12-22  22:22", false,
                        0, 0, deviceSn, printerEntity)
                }

                // ✅ 打印底部自定义内容
                printer.printFooter(template, deviceSn, printerEntity)

                // 走纸
                printer.feedPaper(deviceSn, printerBrand, printerMode)

            } finally {
                // Unlocking in finally releases the device even when a printer call throws, so
                // later jobs for the same deviceSn can take the lock.
                deviceLock.unlock()
            }
        }
    }

    // ===== Test Print =====
    suspend fun printTest(deviceSn: String, printerEntity: PrinterEntity?, customCurrencySymbol: String?) {
        // The test page follows the same IO-dispatch and per-device-lock pattern as
        // customReceiptPrintTest.
        withContext(Dispatchers.IO) {
            // The lock is keyed by the same deviceSn that every print call below targets.
            val deviceLock = PrinterService.getDeviceLock(deviceSn)

            try {
                deviceLock.lock()
                val printer = PrinterHelper
                // These fallbacks match the custom path: "universal" brand, "text" mode and width
                // 0 when no entity is given.
                val printerBrand = printerEntity?.printer_brand ?: "universal"
                val printerMode = printerEntity?.printer_mode ?: "text"
                val printWidth = printerEntity?.print_width ?: 0

                // ✅ 打印标题（居中）
                val testTitle = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_test)
                // The title is centred by printing it as the middle of three columns with empty
                // side columns and isCenter = true.
                printer.printThreeColumnRow(
                    "", testTitle, "",
                    deviceSn, printerEntity, isCenter = true // ✅ 居中显示
                )

                // Table and meal number share one row here, with no platform text in front as in
                // the custom path.
                printer.printTwoColumnRow(
                    "${ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_table)}:12C","# 0001", false,
                    0, 0, deviceSn, printerEntity
                )

                // The type row always shows the dine-in label, whatever printer or entity is
                // passed.
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_type), ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_dine_in), false,
                    0, 0, deviceSn, printerEntity
                )

                // The remark is a two-column row here, unlike the single text line printed in
                // customReceiptPrintTest.
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_remark), "Not spicy", false,
                    0, 0, deviceSn, printerEntity
                )

                // Split lines bracket the column header, matching the three-column layout of the
                // dish rows below.
                printer.printSplitLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)

                // ✅ 打印商品表头：商品/份数/小计
                printer.printColumnHeader(
                    columnLeft = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_name),
                    columnMiddle = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_num),
                    columnRight = ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_sub_total),
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )

                // The dishes printed next come from sampleDishesItems. A null customCurrencySymbol
                // is passed on as "".
                printer.printSplitLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)

                // ✅ 打印商品资料（测试打印使用示例数据）
                DishPrinter.printDishes(
                    dishesItems = sampleDishesItems,
                    deviceSn = deviceSn,
                    printerEntity = printerEntity,
                    customCurrencySymbol = customCurrencySymbol ?: ""  // ✅ 传递自定义货币符号
                )

                // This separator closes the dish list before the price rows.
                printer.printSplitLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)

                // ✅ 打印价格信息（示例金额，使用自定义货币符号）
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.product_amount), MoneyFormatter.formatWithCustomSymbol(123456789L, 0, false, customCurrencySymbol ?: ""), false,
                    0, 0, deviceSn, printerEntity
                )

                // Each price row passes the same extra arguments, 0 and false, to
                // formatWithCustomSymbol, along with the symbol, and only the amount differs
                // between rows.
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_tax), MoneyFormatter.formatWithCustomSymbol(200L, 0, false, customCurrencySymbol ?: ""), false,
                    0, 0, deviceSn, printerEntity
                )

                // The total label is prefixed with three spaces, and its amount repeats the
                // product amount rather than adding in the tax.
                printer.printTwoColumnRow(
                    "   "+ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_total_amount), MoneyFormatter.formatWithCustomSymbol(123456789L, 0, false, customCurrencySymbol ?: ""), false,
                    0, 0, deviceSn, printerEntity
                )

                // ✅ 打印分割线
                printer.printSplitLine(deviceSn, printWidth, printerBrand, printerMode, printerEntity)

                // ✅ 打印底部信息
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_order_id), "3243543546", false,
                    0, 0, deviceSn, printerEntity
                )

                // The source is a fixed sample waiter string.
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_source), "Waitier:Alex", false,
                    0, 0, deviceSn, printerEntity
                )

                // The order time and the print time below use the same fixed sample string.
                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_order_time),"12-22  22:22", false,
                    0, 0, deviceSn, printerEntity
                )

                printer.printTwoColumnRow(
                    ResourceStrings.getStringOrId(com.fensaren.module_data.R.string.print_print_time), "12-22  22:22", false,
                    0, 0, deviceSn, printerEntity
                )

                // 走纸
                printer.feedPaper(deviceSn, printerBrand, printerMode)

            } finally {
                // The lock is released in finally, as in the custom path, even if any print call
                // fails.
                deviceLock.unlock()
            }
        }
    }
}
