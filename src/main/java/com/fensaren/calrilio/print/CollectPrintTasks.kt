/*
 * Passes each CustomData from the flow to a PrintTaskFilter tied to the receiver scope until the
 * flow ends.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.CustomData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.CollectPrintTasks(
    printTasks: Flow<CustomData>,
    viewModel: AutoPrintViewModel,
) {
    val filter = PrintTaskFilter(this, viewModel)
    printTasks.collect(filter)
}
