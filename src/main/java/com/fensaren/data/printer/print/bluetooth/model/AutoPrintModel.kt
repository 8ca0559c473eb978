/*
 * Holds every auto-print trigger configured for one ordering mode.
 */
package com.fensaren.data.printer.print.bluetooth.model

data class AutoPrintModel(
    var auto_print_conditions: MutableList<AutoPrintCondition> = mutableListOf()
)
