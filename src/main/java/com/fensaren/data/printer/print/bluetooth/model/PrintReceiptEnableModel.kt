/*
 * A receipt kind, by name, and whether it prints.
 */
package com.fensaren.data.printer.print.bluetooth.model

data class PrintReceiptEnableModel(
    var name: String = "",
    var is_open: Boolean = false
)
