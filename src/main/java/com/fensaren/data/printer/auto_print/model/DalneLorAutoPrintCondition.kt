/*
 * Holds one auto-print condition: a type, a name and its list of receipt toggles.
 */
package com.fensaren.data.printer.auto_print.model

data class DalneLorAutoPrintCondition (
    var type: String = "",
    var name: String = "",

    var print_receipts: MutableList<DalneLorPrintReceiptToggle> = ArrayList()
)
