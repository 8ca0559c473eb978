/*
 * Launches a PrinterSendCoroutine on the Default dispatcher for each PrintTaskInfo in the given
 * scope, so collection never waits for a send and cancelling that scope cancels pending sends.
 */
package com.fensaren.calrilio.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import printtask.PrintTaskInfo
import kotlinx.coroutines.Dispatchers

class PrinterStatusEmitter(
    private val viewModelScope: CoroutineScope,
    private val viewModel: AutoPrintViewModel,
) : FlowCollector<PrintTaskInfo> {

    override suspend fun emit(value: PrintTaskInfo) {
        viewModelScope.launch(Dispatchers.Default) {
            PrinterSendCoroutine(value, viewModel).run()
        }
    }
}
