/*
 * Routes each PrintTaskInfo from the flow to a PrinterStatusEmitter using the receiver scope,
 * suspending until the flow completes.
 */
package com.fensaren.calrilio.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import printtask.PrintTaskInfo

suspend fun CoroutineScope.CollectPrinterStatus(
    printTaskInfo: Flow<PrintTaskInfo>,
    viewModel: AutoPrintViewModel,
) {
    val emitter = PrinterStatusEmitter(this, viewModel)
    printTaskInfo.collect(emitter)
}
