/*
 * Marks the work of a print task for retry (its state is failed), by the task id cut at its first
 * underscore, the printer serial and the current shop id, so the printer status service resends it.
 */
package com.fensaren.calrilio.print

import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.project_common.new_printer.connectStatus.PrintTask
import com.fensaren.project_common.new_printer.connectStatus.PrintTaskState

/** Updates the local print status record from a print work status event. */
suspend fun printStatusUpdater(model: AutoPrintViewModel, event: PrintTask) {
    model.printStatusWorkListRepository.updatePrintWorkFailRetry(
        model.printerRepository.selvaRioDao,
        event.taskId.substringBefore("_"),
        ShopUtil.resolveShopId(model.shopRepository),
        event.state == PrintTaskState.failed,
        event.printSn,
    )
}
