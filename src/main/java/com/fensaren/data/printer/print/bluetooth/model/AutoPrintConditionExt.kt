/*
 * Turns the raw name codes of triggers and receipt entries into localized display labels, looked
 * up from string resources on each read.
 */
package com.fensaren.data.printer.print.bluetooth.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

/**
 * Chosen by name only, so a trigger shows the same label under every mode type. Names not listed
 * here, such as new_order_confirm or accept_online_order from the dalneLor defaults, give an empty
 * string.
 */
val AutoPrintCondition.typeName: String
    get() = when (name) {
        "new_order_to_confirm" -> StringUtils.getString(R.string.auto_print_condition_new_order_to_confirm)
        "thirdparty_new_order" -> StringUtils.getString(R.string.auto_print_condition_thirdparty_new_order)

        "new_order_self_pick" -> StringUtils.getString(R.string.auto_print_condition_new_order_self_pick)
        "new_order_self_delivery" -> StringUtils.getString(R.string.auto_print_condition_new_order_self_delivery)

        "new_order_manual_confirm" -> StringUtils.getString(R.string.auto_print_condition_new_order_manual_confirm)
        "new_order_auto_confirm" -> StringUtils.getString(R.string.auto_print_condition_new_order_auto_confirm)

        "checkout" -> StringUtils.getString(R.string.auto_print_condition_checkout)
        "thirdparty_new_order_input" -> StringUtils.getString(R.string.auto_print_condition_thirdparty_new_order_input)
        "cancel_product" -> StringUtils.getString(R.string.auto_print_condition_cancel_product)
        else -> ""
    }

/**
 * Covers order, preparation, checkout and remove_dish_receipt, the names used by the eat-first,
 * pay-first and e-menu defaults; tag falls to the else branch and gives an empty string.
 */
val PrintReceiptEnableModel.typeName: String
    get() = when (name) {
        "preparation" -> StringUtils.getString(R.string.auto_print_receipt_preparation)
        "order" -> StringUtils.getString(R.string.auto_print_receipt_order)
        "remove_dish_receipt" -> StringUtils.getString(R.string.print_remove_dishes_receipt)
        "checkout" -> StringUtils.getString(R.string.auto_print_receipt_checkout)
        else -> ""
    }
