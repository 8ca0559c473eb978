/*
 * Hands each collected printer status event to SendReprintWorkAction on the main dispatcher.
 */
package com.fensaren.calrilio.print

import printevent.PrinterStatusEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PrinterStatusCollector(
    private val scope: CoroutineScope,
    private val viewModel: AutoPrintViewModel
) : FlowCollector<PrinterStatusEvent> {
    override suspend fun emit(value: PrinterStatusEvent) {
        // emit returns as soon as the job is launched, so the upstream flow does not wait for the
        // reprint action to finish.
        scope.launch(Dispatchers.Main) {
            SendReprintWorkAction.invoke(viewModel, value)
        }
    }
}
