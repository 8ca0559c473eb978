/*
 * The merchant's cloud printers, as answered by the cloud printer list query. Each printer carries
 * the id sent back when it is chosen and the name shown in the printer list.
 */
package com.fensaren.data.printer.model

data class CloudPrinterModel(
    var printers: List<CloudPrinterItemModel>? = null,
)

data class CloudPrinterItemModel(
    var id: String? = null,
    var name: String? = null,
)
