/*
 * Writes a print task's status name onto the local printer record for the user's shop, keyed by
 * the printer serial cut at its first underscore.
 */
package com.fensaren.calrilio.print

import events.PrintTask

suspend fun printerStatusSync(model: AutoPrintViewModel, task: PrintTask) {
    val raw = task.printerSn
    // Keep only the part before the first underscore, if there is one
    var printerSn = if (raw.contains("_")) raw.substring(0, raw.indexOf("_", 0, false)) else raw
    // For example, "P01_2" is updated as "P01", while "P01#2" is never written. A missing user or
    // shop id is passed as an empty string.
    if (printerSn.contains("#")) return

    model.printerRepository.updatePrinterStatus(model.userRepository.getUserInfo()?.user?.shopId ?: "", task.status.name, printerSn)
}
