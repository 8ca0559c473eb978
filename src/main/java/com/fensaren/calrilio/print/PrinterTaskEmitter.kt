package com.fensaren.calrilio.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import printtask.PrintTaskInfo
import xn.f1_2

class PrinterTaskEmitter(
    private val viewModelScope: CoroutineScope,
    private val viewModel: AutoPrintViewModel,
) : FlowCollector<PrintTaskInfo> {

    /**
     * Each task gets its own coroutine, so a slow task never holds back collection of the next.
     */
    override suspend fun emit(value: PrintTaskInfo) {
        viewModelScope.launch(f1_2.b()) {
            DelayedPrintCoroutine(value, viewModel)
        }
    }
}
