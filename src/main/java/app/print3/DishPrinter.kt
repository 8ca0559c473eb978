package app.print3

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import util.isTrue
import app.format.LanguageUtils
import app.format.MoneyFormatter
import app.format.ResourceStrings

/**
 * Handles printing of individual dishes, their options, needings, special discounts and remarks.
 */
object DishPrinter {

    /**
     * Prints a single dish line including name, quantity, price, options, needings, special discount and remark.
     *
     * @param dish Dish to print.
     * @param deviceSn Printer device serial number.
     * @param isCancel If true, prints with the remove prefix.
     * @param showRemark Whether to print the dish remark.
     * @param showSpecialDiscount Whether to print special discounts.
     * @param printerEntity Printer details.
     * @param customCurrencySymbol Currency symbol to format prices.
     */
    fun printDish(
        dish: DishesItem,
        deviceSn: String,
        isCancel: Boolean = false,
        showRemark: Boolean = true,
        showSpecialDiscount: Boolean = true,
        printerEntity: com.fensaren.export_db.entity.PrinterEntity?,
        customCurrencySymbol: String
    ) {
        // 获取属性清单
        val attrList: MutableList<String> = ArrayList()
        // 属性如果不为默认标签则进行添加
        if (!LanguageUtils.isDefaultLabel(dish.spec.name)) {
            // Default spec labels are left out so the title shows only real specs.
            attrList.add(dish.spec.name)
        }
        // 属性串后续使用
        val attrString = if (attrList.isNotEmpty()) {
            // A list like ["Large"] becomes "(Large)". An empty list gives "" so the title never
            // shows empty brackets.
            attrList.joinToString("、", "(", ")")
        } else ""
        // 菜品显示，默认显示spuName
        var title = StringBuilder()
        if (isCancel) title.append(ResourceStrings.getStringOrId(R.string.print_remove))
        title.append(dish.spuName)
        // 追加属性
        title.append(attrString)
        // 如果是称重商品，则需要带上weight
        if (dish.is_weight_dishes.isTrue()) {
            title.append("-")
            // Weighed dishes get "-" plus the weight and unit, and a missing weight prints as 0.
            title.append(MoneyFormatter.formatDouble(dish.weight ?: 0.0, MoneyFormatter.getRoundingDigits()))
            title.append(dish.weight_unit)
        }
        val titleString = title.toString()

        // Line total is unit sale_price times quantity, and a missing fare counts as 0. For
        // example, sale_price 1200 and quantity 3 print as the formatted 3600.
        val salePrice = MoneyFormatter.formatWithCustomSymbol(
            (dish.fare?.sale_price ?: 0) * dish.quantity,
            customCurrencySymbol = customCurrencySymbol
        )

        PrinterHelper.printItemWithWrap(
            titleString,
            dish.quantity.toString(),
            salePrice,
            deviceSn = deviceSn,
            printerEntity = printerEntity
        )

        // options
        dish.extraOptions?.forEach { op ->
            op.values.forEach { oo ->
                PrinterHelper.printItemWithWrap(
                    "  +" + oo.name, "", "", "   ",
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
            }
        }

        // needing
        dish.extraNeedings?.forEach { ed ->
            ed.values.forEach { ned ->
                val printPrice = (ned.quantity) * ned.sale_price
                // A needing's price uses only its own quantity and price, not the dish quantity.
                PrinterHelper.printItemWithWrap(
                    "  +" + ned.name, ned.quantity.toString(),
                    MoneyFormatter.formatWithCustomSymbol(printPrice, customCurrencySymbol = customCurrencySymbol),
                    "   ",
                    deviceSn = deviceSn,
                    printerEntity = printerEntity
                )
            }
        }

        // 打印菜品的特殊折扣
        if (showSpecialDiscount && dish.special_discount != null && dish.special_discount!!.amount > 0) {
            // Printed only when the amount is above zero, so a zero discount adds no line.
            val specialDiscountTitle = "    " + ResourceStrings.getStringWithParams(R.string.pay_discount_name, dish.special_discount!!.name.orEmpty())
            val specialDiscountPrice = "-" + MoneyFormatter.formatWithCustomSymbol(
                dish.special_discount!!.amount,
                customCurrencySymbol = customCurrencySymbol
            )
            PrinterHelper.printTwoColumnRow(
                specialDiscountTitle,
                specialDiscountPrice,
                deviceSn = deviceSn,
                printerEntity = printerEntity
            )
        }

        // remark
        if (showRemark && !dish.remark.isNullOrBlank()) {
            val dishRemark = "   " + dish.remark
            // When the printer entity has no brand or mode set, "universal" and "text" are used.
            PrinterHelper.printText(
                dishRemark,
                deviceSn = deviceSn,
                brand = printerEntity?.printer_brand ?: "universal",
                paperType = printerEntity?.printer_mode ?: "text"
            )
        }
    }

    /**
     * Prints a list of dishes, separating canceled items if needed.
     *
     * @param dishesItems List of dishes to print.
     * @param showCancelItems Whether to print canceled items section.
     * @param deviceSn Printer serial number.
     * @param showRemark Whether to print remarks for dishes.
     * @param showSpecialDiscount Whether to print special discount info.
     * @param printerEntity Printer configuration.
     * @param customCurrencySymbol Currency symbol for formatting.
     */
    fun printDishes(
        dishesItems: List<DishesItem>?,
        showCancelItems: Boolean = false,
        deviceSn: String,
        showRemark: Boolean = true,
        showSpecialDiscount: Boolean = true,
        printerEntity: PrinterEntity?,
        customCurrencySymbol: String = ""
    ) {
        // First pass prints only active dishes; canceled and food_back dishes are skipped here so
        // they never mix into the main list.
        dishesItems?.forEachIndexed { index, dish ->
            if (dish.status != "canceled" && dish.status != "food_back") { // 非取消驳回状态的才打印
                printDish(dish, deviceSn, false, showRemark, showSpecialDiscount, printerEntity, customCurrencySymbol)
            }
        }

        // Canceled dishes get their own section after a blank line, printed only on request. Each
        // section keeps the input order.
        if (showCancelItems) {
            PrinterHelper.printText(
                " ",
                deviceSn = deviceSn,
                brand = printerEntity?.printer_brand ?: "universal",
                paperType = printerEntity?.printer_mode ?: "text"
            )

            dishesItems?.forEachIndexed { index, dish ->
                if (dish.status == "canceled" || dish.status == "food_back") { // 取消或驳回
                    // Passing true for isCancel puts the remove prefix in front of each canceled
                    // dish name.
                    printDish(dish, deviceSn, true, showRemark, showSpecialDiscount, printerEntity, customCurrencySymbol)
                }
            }
        }
    }
}
