/*
 * Printer record for upload. `id` stays null until assigned, and `update_at` defaults to zero.
 */
package com.fensaren.data.printer.model

data class UploadPrinterModel(
    var id: Int? = null,
    var connection_method: String = "",
    var local_printing_plan_origin_data: String = "",
    var name: String = "",
    var sn: String = "",
    var update_at: Long = 0L,
    var status: String = "",
)
