/*
 * Hides both the warning and the error indicators of the main view model when the collected flow
 * emits a String or null. Any other value is logged through ErrorReporter. Emit runs once per
 * value, and exceptions are caught and logged rather than propagated, so a bad value never ends
 * the collection.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class WarningErrorHideCollector(
    val activity: MainActivity,
    val scope: CoroutineScope,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {

        // When debug is on, each value is traced first. An EventModel is traced by its event, or
        // by an empty string when the event is null; other values by toString.
        if (DebugFlags.isEnabled()) {
            val eventKey = if (value is EventModel) {
                value.event ?: ""
            } else { value.toString() }
            ErrorReporter.log("DEBUG.collected", "<-- collected $eventKey in ${ErrorReporter.stackTrace()}", isDebug = true)
        }

        try {
            // A value of another type fails here and is reported below
            val eventKey = value as String?
            activity.mainViewModel.setWarningVisible(false)
            // Warning is cleared before error, so if the first call throws, the error flag is left
            // as it was.
            activity.mainViewModel.setErrorVisible(false)

        } catch (e: Exception) {
            // Only a cancellation without a different underlying cause is reported as such
            val isCancel = e is CancellationException && (e.cause == null || e.cause is CancellationException)
            // A non-cancellation failure, such as an Integer value failing the cast, is logged
            // under "Exception".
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
