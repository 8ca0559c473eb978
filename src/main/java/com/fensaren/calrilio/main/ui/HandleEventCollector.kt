/*
 * Calls handleEvent on the main view model for every value of a string flow, after an optional
 * debug trace. Exceptions from the cast or from the handler are caught in emit and reported
 * through ErrorReporter instead of propagating to the flow.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class HandleEventCollector(
    val scope: CoroutineScope,
    val activity: MainActivity,
) : FlowCollector<Any?> {
    public override suspend fun emit(value: Any?) {
        // Traced only when debug flags are on; the value is shown by toString because it is not an
        // EventModel.
        if (DebugFlags.isEnabled()) {
            val event = if (value is EventModel) value.event.orEmpty() else value.toString()
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected $event in ${ErrorReporter.stackTrace()}",
                isDebug = true,
            )
        }
        // Null also passes the String? cast, so a null emission calls handleEvent as well; only a
        // value of another type skips the call and is logged below.
        try {
            // the collected value must be a String; its content is not used
            value as String?
            activity.getMainViewModel().handleEvent()
        } catch (e: Exception) {
            // Cancellations with no cause, or with a cancellation as cause, are logged under
            // "Cancellation"; everything else, including failures inside handleEvent, is logged
            // under "Exception".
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
