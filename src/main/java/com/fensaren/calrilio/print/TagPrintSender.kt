/*
 * Forwards order data unchanged to printTagData for tag printing.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.CustomData

fun AutoPrintViewModel.TagPrintSender(data: CustomData) {
    printTagData(data)
}
