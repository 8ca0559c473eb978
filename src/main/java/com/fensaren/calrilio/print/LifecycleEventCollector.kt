/*
 * Bridges a flow of untyped values to printStatusUpdater. Each value is expected to be a
 * PrintWorkEvent and gets its own main-thread coroutine in the given scope. With debug flags on,
 * every value is logged first. A failure while casting or launching is reported rather than
 * thrown, so one bad value does not end the collection.
 */
package com.fensaren.calrilio.print

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import events.PrintWorkEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import reporting.ErrorReporter

/**
 * Collects print work events and launches the status update for each one.
 *
 * Failures while launching are logged with the exception and the collected value.
 */
class LifecycleEventCollector(
    private val scope: CoroutineScope,
    private val model: AutoPrintViewModel,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            // EventModel values are logged by their event field, with a null event shown as an
            // empty string; other values are logged by toString.
            val event = if (value is EventModel) value.event ?: "" else value.toString()
            ErrorReporter.report("DEBUG.collected", "<-- collected $event in ${ErrorReporter.stackTrace()}", isDebug = true)
        }
        try {
            // Any other type, null included, throws here and goes to the catch. Failures inside
            // printStatusUpdater are not caught here, because launch returns before it runs.
            val printWorkEvent = value as PrintWorkEvent

            scope.launch(Dispatchers.Main) { printStatusUpdater(model, printWorkEvent) }
        } catch (e: Exception) {
            // The label is Cancellation only for a cancellation with no cause or with a
            // cancellation cause. Any other cause, or any other exception, is labelled Exception.
            val label = if (e is CancellationException && (e.cause == null || e.cause is CancellationException)) "Cancellation" else "Exception"
            ErrorReporter.report(label, mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName,
                "msg" to (e.message?.toString() ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to if (value is EventModel) value.event else value.toString(),
                "stackTrace" to ErrorReporter.stackTrace()),
                isDebug = false,
                upload = true,
            )
        }
    }
}
