package com.fensaren.module_printer.printer.constant

/**
 * Why the printer setting detail page opens: to add a printer or to edit one's settings. It
 * travels as the Int extra [key] with the value [type], which LocalPrinterDetailActivity reads
 * back (1 adds a printer, anything else edits).
 */
enum class SettingType(val key: String, val type: Int) {
    ADD_PRINTER("printer_setting_type", 1),
    PRINTER_SETTINGS("printer_setting_type", 2),
}
