/*
 * Drains a print task event flow into a PrintTaskEventCollector bound to the given scope.
 */
package com.fensaren.calrilio.print

import printevent.PrintTaskEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class PrintTaskEventCoroutine(
    private val flow: Flow<PrintTaskEvent>,
    private val viewModel: AutoPrintViewModel
) {
    suspend fun run(scope: CoroutineScope) {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(PrintTaskEventCollector(scope, viewModel))
    }
}
