/*
 * Passes each printer test task from the flow to the main view model, after an optional debug
 * trace. Exceptions from the cast or from the handler are caught in emit and reported through
 * ErrorReporter, not rethrown, so a failing task is only logged.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.export_db.entity.LocalPrinterTestTask
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class LocalPrinterTestCollector(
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
            // The cast is to a non-null type, so a null or other-typed value throws before
            // runLocalPrinterTest runs and is reported below.
            activity.mainViewModel.runLocalPrinterTest(value as LocalPrinterTestTask)
        } catch (e: Exception) {
            // Cancellations with no cause, or with a cancellation as cause, are logged under
            // "Cancellation"; any other failure is logged under "Exception" with the same fields.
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
