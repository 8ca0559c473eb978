/*
 * Reports a print task as complete after a 1.5 second pause, passing the trimmed task id, the shop
 * id and the work id to the print status repository.
 */
package com.fensaren.calrilio.print

import printevent.PrintTaskInfo
import kotlinx.coroutines.delay
import com.fensaren.module_common.utils.ShopUtil

class DelayedPrintCoroutine(
    private val taskInfo: PrintTaskInfo,
    private val viewModel: AutoPrintViewModel
) {
    suspend fun run() {
        delay(1500)

        // Keeps only the part before the first underscore, so "A1_2" gives "A1", and an id with no
        // underscore is used whole.
        val taskId = taskInfo.taskId.let {
            if (it.contains("_")) it.substring(0, it.indexOf("_")) else it
        }

        // A null work id is sent as an empty string.
        viewModel.printStatusRepository.printWorkCompleteAsync(
            viewModel.printerRepository.getSelvaRioDao(),
            taskId,
            ShopUtil.getShopId(viewModel.shopRepository),
            taskInfo.workId ?: ""
        )
    }
}
