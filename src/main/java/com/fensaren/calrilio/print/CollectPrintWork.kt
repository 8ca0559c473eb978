/*
 * Hands each PrintWorkListEntity from the flow to a PrintWorkEmitter, which starts its work in the
 * receiver scope; returns once the flow completes.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.PrintWorkListEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.CollectPrintWork(
    printWorkFlow: Flow<PrintWorkListEntity>,
    viewModel: AutoPrintViewModel,
) {
    val emitter = PrintWorkEmitter(this, viewModel)
    printWorkFlow.collect(emitter)
}
