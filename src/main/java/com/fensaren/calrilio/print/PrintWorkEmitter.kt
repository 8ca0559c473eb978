/*
 * Starts a PrintWorkDispatchCoroutine on the IO dispatcher for each PrintWorkListEntity, launched
 * in the given scope so emit returns immediately and entries run concurrently with no ordering
 * between them.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.PrintWorkListEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class PrintWorkEmitter(
    private val viewModelScope: CoroutineScope,
    private val viewModel: AutoPrintViewModel,
) : FlowCollector<PrintWorkListEntity> {

    override suspend fun emit(value: PrintWorkListEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            PrintWorkDispatchCoroutine(value, viewModel).run()
        }
    }
}
