/*
 * After a 1.5 second pause, marks a print task's work as complete in the repository. It uses the
 * task id cut at its first underscore (a copy's suffix), the printer serial and the current shop id.
 */
package com.fensaren.calrilio.print

import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.project_common.new_printer.connectStatus.PrintTask
import kotlinx.coroutines.delay

suspend fun delayedPrintStatusSync(model: AutoPrintViewModel, task: PrintTask) {
    delay(1500L)
    val raw = task.taskId
    // Keep only the part before the first underscore, if there is one
    var taskId = if (raw.contains("_")) raw.substring(0, raw.indexOf("_", 0, false)) else raw

    // Unlike printerStatusSync, task ids containing # are not skipped.
    model.printStatusWorkListRepository.completePrintWork(
        model.printerRepository.selvaRioDao,
        taskId, ShopUtil.resolveShopId(model.shopRepository), task.printSn)
}
