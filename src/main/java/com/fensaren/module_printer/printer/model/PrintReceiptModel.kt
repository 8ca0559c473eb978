/*
 * Answer of the receipt query: the receipt's print items (PrintReceiptItemModel), possibly null.
 */
package com.fensaren.module_printer.printer.model

data class PrintReceiptModel(
    val list: List<PrintReceiptItemModel>? = null
)
