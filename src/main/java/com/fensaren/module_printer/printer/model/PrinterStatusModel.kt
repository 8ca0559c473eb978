/*
 * Printer status as one string in a single-field data class.
 */
package com.fensaren.module_printer.printer.model

data class PrinterStatusModel(
    val status: String,
)
