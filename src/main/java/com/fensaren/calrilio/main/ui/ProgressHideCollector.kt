/*
 * Hides the main view model's progress indicator each time the collected flow emits a String or
 * null. Any other value is reported to ErrorReporter instead. The flow calls emit once per value,
 * in order. A failure inside emit is logged and not rethrown, so collection goes on with the next
 * value.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class ProgressHideCollector(
    val activity: MainActivity,
    val scope: CoroutineScope,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {

        // The debug trace key is an EventModel's event, or an empty string when that event is
        // null. Any other value gives its toString, so a null value is written as "null".
        if (DebugFlags.isEnabled()) {
            val eventKey = if (value is EventModel) {
                value.event ?: ""
            } else { value.toString() }
            ErrorReporter.log("DEBUG.collected", "<-- collected $eventKey in ${ErrorReporter.stackTrace()}", isDebug = true)
        }

        try {
            // A value of another type fails here and is reported below
            val eventKey = value as String?
            activity.mainViewModel.setProgressVisible(false)

        } catch (e: Exception) {
            // Only a cancellation without a different underlying cause is reported as such
            val isCancel = e is CancellationException && (e.cause == null || e.cause is CancellationException)
            // For an emitted value of 42 the cast fails and the entry is keyed "Exception", with
            // data1 Integer and data2 42.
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
