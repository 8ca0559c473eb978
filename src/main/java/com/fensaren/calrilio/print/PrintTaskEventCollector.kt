/*
 * Hands each collected print task event to SendPrintWorkAction on the main dispatcher.
 */
package com.fensaren.calrilio.print

import printevent.PrintTaskEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PrintTaskEventCollector(
    private val scope: CoroutineScope,
    private val viewModel: AutoPrintViewModel
) : FlowCollector<PrintTaskEvent> {
    override suspend fun emit(value: PrintTaskEvent) {
        // emit returns as soon as the job is launched, so the upstream flow does not wait for the
        // action to finish.
        scope.launch(Dispatchers.Main) {
            SendPrintWorkAction.invoke(viewModel, value)
        }
    }
}
