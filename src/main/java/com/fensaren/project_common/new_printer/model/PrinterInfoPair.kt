/*
 * A printer named by its serial and display name, as PrinterStatusManager keeps it for the
 * earliest waiting print job.
 */
package com.fensaren.project_common.new_printer.model

data class PrinterInfoPair(
    val printerSn: String?,
    val printerName: String?,
)
