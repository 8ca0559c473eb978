/*
 * Uses the same routing as printWorkHandler: label jobs go to the dispatcher's label print, and
 * all others go to the view model's retry print.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.PrintWorkListEntity

/** Body launched per PrintWorkListEntity. Routes label vs standard print. */
suspend fun printWorkLaunchAction(entity: PrintWorkListEntity, model: AutoPrintViewModel) {
    if (entity.customData?.is_label_print == true) {
        // customData cannot be null here, because the check above only passes when it is present.
        model.printDispatcher.printLabel(
            entity.customData!!,
            false,
            entity.printerSn,
        )
    } else {
        model.retryPrint(entity)
    }
}
