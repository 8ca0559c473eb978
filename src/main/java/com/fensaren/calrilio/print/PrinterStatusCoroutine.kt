/*
 * Drains a printer status event flow into a PrinterStatusCollector bound to the given scope.
 */
package com.fensaren.calrilio.print

import printevent.PrinterStatusEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class PrinterStatusCoroutine(
    private val flow: Flow<PrinterStatusEvent>,
    private val viewModel: AutoPrintViewModel
) {
    suspend fun run(scope: CoroutineScope) {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(PrinterStatusCollector(scope, viewModel))
    }
}
