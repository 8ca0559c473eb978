/*
 * Sends a print task's state name to the back office for the user's shop, keyed by the task id
 * cut at its first underscore (a copy's suffix: "T1_0" is task "T1").
 */
package com.fensaren.calrilio.print

import com.fensaren.project_common.new_printer.connectStatus.PrintTask

suspend fun printerStatusSync(model: AutoPrintViewModel, task: PrintTask) {
    val raw = task.taskId
    // Keep only the part before the first underscore, if there is one
    var taskId = if (raw.contains("_")) raw.substring(0, raw.indexOf("_", 0, false)) else raw
    // For example, "T01_2" is synced as "T01", while "T01#2" is never sent. A missing user or
    // shop id is passed as an empty string.
    if (taskId.contains("#")) return

    model.printerRepository.syncPrintTaskStatus(model.userRepository.getUserInfo()?.user?.shopId ?: "", task.state.name, taskId)
}
