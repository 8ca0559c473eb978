/*
 * After a 1.5 second pause, marks a print task's work as complete in the repository. It uses the
 * serial cut at its first underscore and the current shop id.
 */
package com.fensaren.calrilio.print

import com.fensaren.module_common.utils.ShopUtil
import events.PrintTask
import kotlinx.coroutines.delay

suspend fun delayedPrintStatusSync(model: AutoPrintViewModel, task: PrintTask) {
    delay(1500L)
    val raw = task.printerSn
    // Keep only the part before the first underscore, if there is one
    var printerSn = if (raw.contains("_")) raw.substring(0, raw.indexOf("_", 0, false)) else raw

    // A null task id is passed as an empty string. Unlike printerStatusSync, serials containing #
    // are not skipped.
    model.printStatusWorkListRepository.completePrintWork(
        model.printerRepository.selvaRioDao,
        task.taskId ?: "", ShopUtil.getShopId2(model.shopRepository), printerSn)
}
