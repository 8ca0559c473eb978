/*
 * Passes a print work event's printer serial, retry value and task id, with the current shop id,
 * to the repository's fail retry update on the print work DAO.
 */
package com.fensaren.calrilio.print

import com.fensaren.module_common.utils.ShopUtil
import events.PrintWorkEvent

/** Updates the local print status record from a print work status event. */
suspend fun printStatusUpdater(model: AutoPrintViewModel, event: PrintWorkEvent) {
    model.printStatusWorkListRepository.updatePrintWorkFailRetry(
        model.printerRepository.selvaRioDao,
        event.taskId,
        ShopUtil.getShopId2(model.shopRepository),
        event.retry,
        event.printerSn,
    )
}
