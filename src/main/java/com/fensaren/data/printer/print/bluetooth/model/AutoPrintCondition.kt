/*
 * Pairs a mode type and trigger name with its receipt switches.
 */
package com.fensaren.data.printer.print.bluetooth.model

data class AutoPrintCondition(
    var type: String = "",
    var name: String = "",
    var print_receipts: MutableList<PrintReceiptEnableModel> = mutableListOf()
)
