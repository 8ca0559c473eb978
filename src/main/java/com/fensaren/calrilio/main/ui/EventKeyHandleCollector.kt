/*
 * Forwards the event key of each EventModel emitted by the collected flow to the main view model's
 * handleEvent. Values of any other type are reported to ErrorReporter. The flow calls emit for
 * each value in turn. Exceptions, from the cast or from handleEvent, are logged and swallowed, so
 * later values are still handled.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class EventKeyHandleCollector(
    val activity: MainActivity,
    val scope: CoroutineScope,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {

        if (DebugFlags.isEnabled()) {
            val eventKey = if (value is EventModel) {
                value.event ?: ""
            } else { value.toString() }
            ErrorReporter.log("DEBUG.collected", "<-- collected $eventKey in ${ErrorReporter.stackTrace()}", isDebug = true)
        }

        // A null value, or an EventModel whose event is null, reaches no handler and is not logged
        // here.
        try {
            // A value of another type fails here and is reported below
            val model = value as EventModel?
            model?.event?.let { eventKey ->
                activity.mainViewModel.handleEvent(eventKey)
            }
        } catch (e: Exception) {
            // Only a cancellation without a different underlying cause is reported as such
            val isCancel = e is CancellationException && (e.cause == null || e.cause is CancellationException)
            val messageKey = if (isCancel) "Cancellation" else "Exception"
            // A String value such as "x" fails the cast and is logged with data1 String and data2
            // x. An exception thrown from handleEvent is logged the same way, with data2 holding
            // the event.
            ErrorReporter.log(messageKey, mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to (if (value is EventModel) value.event else value.toString()),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), isDebug = false, upload = true)
        }
    }
}
