/*
 * Forwards a print record's printer serial, task id and content, with the current shop id, so the
 * repository assembles the stored print work.
 */
package com.fensaren.calrilio.print

import com.fensaren.module_common.utils.ShopUtil
import events.PrintRecord

suspend fun printStatusRefresher(model: AutoPrintViewModel, event: PrintRecord) {
    model.printStatusWorkListRepository.assemblePrintWork(
        model.printerRepository.selvaRioDao,
        event.taskId,
        ShopUtil.resolveShopId(model.shopRepository),
        event.content,
        event.printerSn,
    )
}
