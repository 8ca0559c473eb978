/*
 * Turns a flow of stored print work into print jobs. Every emitted entity starts its own
 * main-thread coroutine in the given scope, which runs printWorkLaunchAction.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.PrintWorkListEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collector that launches the appropriate print handler for each
 * PrintWorkListEntity as it arrives.
 */
class PrintWorkCollector(
    private val scope: CoroutineScope,
    private val model: AutoPrintViewModel,
) : FlowCollector<PrintWorkListEntity> {

    /** Launches the print handler coroutine for the incoming print work entity. */
    override suspend fun emit(value: PrintWorkListEntity) {
        // emit returns right after launching, so collection never waits for a print and several
        // prints may run side by side. If the scope is already cancelled, the print never starts.
        scope.launch(Dispatchers.Main) {
            printWorkLaunchAction(value, model)
        }
    }
}
