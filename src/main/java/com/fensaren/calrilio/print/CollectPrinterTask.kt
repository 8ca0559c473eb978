/*
 * Routes each PrintTaskInfo to a PrinterTaskEmitter bound to the receiver scope; the call suspends
 * until the flow completes.
 */
package com.fensaren.calrilio.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import printtask.PrintTaskInfo

suspend fun CoroutineScope.CollectPrinterTask(
    printTaskInfo: Flow<PrintTaskInfo>,
    viewModel: AutoPrintViewModel,
) {
    val emitter = PrinterTaskEmitter(this, viewModel)
    printTaskInfo.collect(emitter)
}
