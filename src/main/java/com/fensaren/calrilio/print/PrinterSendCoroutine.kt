/*
 * Syncs a print task's status name through the printer repository, using the task id cut at its
 * first underscore and the user's shop id.
 */
package com.fensaren.calrilio.print

import printevent.PrintTaskInfo

class PrinterSendCoroutine(
    private val taskInfo: PrintTaskInfo,
    private val viewModel: AutoPrintViewModel
) {
    suspend fun run() {
        val taskId = taskInfo.taskId.let {
            if (it.contains("_")) it.substring(0, it.indexOf("_")) else it
        }
        // Ids that still contain "#" after trimming are not synced.
        if (taskId.contains("#")) return

        // When no user info is available, the shop id is sent as an empty string.
        viewModel.printerRepository.syncPrintTaskStatus(
            viewModel.userRepository.getUserInfo()?.user?.shopId ?: "",
            taskInfo.status.name,
            taskId
        )
    }
}
