/*
 * For each PrintTaskInfo, launches a coroutine on the IO dispatcher in the given scope that
 * constructs a DelayedPrintCoroutine for the value; emit returns without waiting for it.
 */
package com.fensaren.calrilio.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import printtask.PrintTaskInfo
import kotlinx.coroutines.Dispatchers

class PrinterTaskEmitter(
    private val viewModelScope: CoroutineScope,
    private val viewModel: AutoPrintViewModel,
) : FlowCollector<PrintTaskInfo> {

    override suspend fun emit(value: PrintTaskInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            DelayedPrintCoroutine(value, viewModel)
        }
    }
}
