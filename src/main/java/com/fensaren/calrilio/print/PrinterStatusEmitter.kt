package com.fensaren.calrilio.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import printtask.PrintTaskInfo
import xn.f1_2

class PrinterStatusEmitter(
    private val viewModelScope: CoroutineScope,
    private val viewModel: AutoPrintViewModel,
) : FlowCollector<PrintTaskInfo> {

    /**
     * Each status starts its own coroutine without waiting, so sends for successive values may
     * overlap.
     */
    override suspend fun emit(value: PrintTaskInfo) {
        viewModelScope.launch(f1_2.a()) {
            PrinterSendCoroutine(value, viewModel)
        }
    }
}
