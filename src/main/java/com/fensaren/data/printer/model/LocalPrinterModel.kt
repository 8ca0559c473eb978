/*
 * The local printer settings stored on the server for this shop: the same fields that
 * `PrinterRepository.uploadLocalPrinterSetting` sends.
 */
package com.fensaren.data.printer.model

data class LocalPrinterModel(
    var auto_print_setting_origin_data: String = "",
    var printer_list: List<UploadPrinterModel> = emptyList(),
)
