/*
 * The shop's setting for printing a custom currency symbol on receipts: the symbol and whether
 * printing it is switched on.
 */
package com.fensaren.data.printer.model

data class CustomCurrencySymbolModel(
    var status: String = print_template_setting_status_off,
    var currency_symbol: String = "",
)

/**
 * The symbol to print, or an empty string while the setting is not switched on.
 */
fun CustomCurrencySymbolModel.getCurrencyByStatus(): String {
    return if (status == print_template_setting_status_on) currency_symbol else ""
}
