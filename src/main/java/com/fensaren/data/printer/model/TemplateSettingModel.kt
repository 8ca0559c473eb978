/*
 * Pairs a receipt split type with its print modules, none by default.
 */
package com.fensaren.data.printer.model

data class TemplateSettingModel(
    var divide_receipt_type: String,
    var print_modules: List<PrintModuleModel> = emptyList()
)
