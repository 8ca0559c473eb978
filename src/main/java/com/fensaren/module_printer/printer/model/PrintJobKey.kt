/*
 * Identifies a print job by print id plus printer serial; value equality lets it key maps or sets.
 */
package com.fensaren.module_printer.printer.model

import com.fensaren.export_db.entity.PrintWorkListEntity

data class PrintJobKey(
    val printId: String,
    val printerSn: String,
)

fun PrintWorkListEntity.toKey(): PrintJobKey {
    return PrintJobKey(
        printId = this.printId.orEmpty(),
        printerSn = this.printerSn.orEmpty()
    )
}
