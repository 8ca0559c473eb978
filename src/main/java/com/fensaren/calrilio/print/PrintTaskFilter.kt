/*
 * Either marks a CustomData pending or starts internal-message printing for it in its own
 * coroutine under the given scope.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.CustomData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.printer.tag2.PrinterLog
import kotlinx.coroutines.Dispatchers

class PrintTaskFilter(
    private val viewModelScope: CoroutineScope,
    private val viewModel: AutoPrintViewModel,
) : FlowCollector<CustomData> {

    override suspend fun emit(value: CustomData) {
        // If the user id lookup throws, the value is dropped with no status change and nothing
        // launched.
        val userId = runCatching {
            viewModel.userRepository.getUserId()
        }.getOrElse { return }

        // Tasks the current merchant started on this tablet are only marked pending when local triggering is on
        if (value.device_type == "tablet"
            && value.trigger_source == "merchant"
            && value.operator_id == userId
        ) {
            if (PrinterLog.getAutoPrintLocalTrigger()) {
                viewModel.setTaskStatus(value, "pending")
                return
            }
        }
        // Reached for non-matching tasks and for matching ones when local triggering is off; emit
        // returns at once, so values are processed concurrently.
        viewModelScope.launch(Dispatchers.Default) {
            InternalMessagePrintCoroutine(value, viewModel).run()
        }
    }
}
