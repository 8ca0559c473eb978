/*
 * Collects every item of the given flow into a PrinterEventCollector built with this scope and
 * activity, suspending until the flow ends.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectPrinterEvents(
    eventFlow: Flow<Any>,
    activity: MainActivity,
) {
    eventFlow.collect(PrinterEventCollector(this, activity))
}
