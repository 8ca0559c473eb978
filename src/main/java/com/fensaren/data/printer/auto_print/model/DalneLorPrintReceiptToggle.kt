/*
 * Pairs a receipt name with an is_open flag that defaults to false.
 */
package com.fensaren.data.printer.auto_print.model

data class DalneLorPrintReceiptToggle (
    var name: String = "",
    var is_open: Boolean = false
)
