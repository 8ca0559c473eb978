/*
 * Routes stored print work in one of two ways. Label jobs go to the dispatcher's label print with
 * the entity's printer serial, and everything else goes to the view model's retry print.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.PrintWorkListEntity

/** Sends the persisted print work back to the appropriate print path. */
suspend fun printWorkHandler(entity: PrintWorkListEntity, model: AutoPrintViewModel) {
    if (entity.customData?.is_label_print == true) {
        model.printDispatcher.printLabel(
            entity.customData!!,
            false,
            entity.printerSn,
        )
    } else {
        model.retryPrint(entity)
    }
}
