package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.PrintWorkListEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import xn.f1_2

class PrintWorkEmitter(
    private val viewModelScope: CoroutineScope,
    private val viewModel: AutoPrintViewModel,
) : FlowCollector<PrintWorkListEntity> {

    /**
     * Returns right after launching, so collection never waits on dispatch and work items can run
     * concurrently, in any order.
     */
    override suspend fun emit(value: PrintWorkListEntity) {
        viewModelScope.launch(f1_2.b()) {
            PrintWorkDispatchCoroutine(value, viewModel)
        }
    }
}
