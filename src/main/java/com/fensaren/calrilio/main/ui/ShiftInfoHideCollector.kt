/*
 * Hides the shift info section of the main view model when the collected flow emits a String or
 * null. All other values are reported to ErrorReporter. Emit is invoked by the flow for each value
 * in order, and its catch swallows failures after logging, so collection continues.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class ShiftInfoHideCollector(
    val activity: MainActivity,
    val scope: CoroutineScope,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {

        // A debug trace of each value is written before any handling. It uses an EventModel's
        // event, or an empty string when that event is null, and toString otherwise.
        if (DebugFlags.isEnabled()) {
            val eventKey = if (value is EventModel) {
                value.event ?: ""
            } else { value.toString() }
            ErrorReporter.log("DEBUG.collected", "<-- collected $eventKey in ${ErrorReporter.stackTrace()}", isDebug = true)
        }

        try {
            // A value of another type fails here and is reported below
            val eventKey = value as String?
            activity.mainViewModel.setShiftInfoVisible(false)

        } catch (e: Exception) {
            // Only a cancellation without a different underlying cause is reported as such
            val isCancel = e is CancellationException && (e.cause == null || e.cause is CancellationException)
            // A list value, for instance, fails the cast and is logged under "Exception" with
            // data1 set to its class name.
            val messageKey = if (isCancel) "Cancellation" else "Exception"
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
