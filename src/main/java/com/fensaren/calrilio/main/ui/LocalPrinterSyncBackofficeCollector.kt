/*
 * Passes each printer sync backoffice task from the flow to the main view model, after an optional
 * debug trace. Exceptions from the cast or from the handler are caught in emit and reported
 * through ErrorReporter, not rethrown, so a failing task is only logged.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.export_db.entity.LocalPrinterSyncBackofficeTask
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class LocalPrinterSyncBackofficeCollector(
    val scope: CoroutineScope,
    val activity: MainActivity,
) : FlowCollector<Any?> {
    public override suspend fun emit(value: Any?) {
        // With debug flags on, the task is traced by toString, since it is not an EventModel.
        if (DebugFlags.isEnabled()) {
            val event = if (value is EventModel) value.event.orEmpty() else value.toString()
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected $event in ${ErrorReporter.stackTrace()}",
                isDebug = true,
            )
        }
        try {
            // The cast is to a non-null type, so a null or other-typed value throws before the
            // handler runs and ends up in the "Exception" log.
            activity.mainViewModel.syncLocalPrinterBackoffice(value as LocalPrinterSyncBackofficeTask)
        } catch (e: Exception) {
            // Cancellations with no cause, or with a cancellation as cause, are logged under
            // "Cancellation"; any other failure, such as a bad cast, is logged under "Exception".
            if (e is CancellationException && (e.cause == null || e.cause is CancellationException)) {
                ErrorReporter.log(
                    "Cancellation",
                    mapOf(
                        "func" to "collectWithLifecycle",
                        "exception" to e.javaClass.getSimpleName(),
                        "msg" to (e.message ?: "null"),
                        "data1" to (value?.javaClass?.getSimpleName() ?: "null"),
                        "data2" to if (value is EventModel) value.event else value.toString(),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ),
                    isDebug = false,
                    upload = true,
                )
            } else {
                ErrorReporter.log(
                    "Exception",
                    mapOf(
                        "func" to "collectWithLifecycle",
                        "exception" to e.javaClass.getSimpleName(),
                        "msg" to (e.message ?: "null"),
                        "data1" to (value?.javaClass?.getSimpleName() ?: "null"),
                        "data2" to if (value is EventModel) value.event else value.toString(),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ),
                    isDebug = false,
                    upload = true,
                )
            }
        }
    }
}
