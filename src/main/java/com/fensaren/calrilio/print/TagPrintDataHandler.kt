/*
 * Passes one order item to printTagData for tag printing.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.CustomData

fun AutoPrintViewModel.TagPrintDataHandler(item: CustomData) {
    printTagData(data = item)
}
