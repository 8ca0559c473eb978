/*
 * Hides the summary section of the main view model when the collected flow emits a String or null,
 * and reports any other value to ErrorReporter. The flow drives emit once per value. Since the
 * catch logs without rethrowing, one failing value never stops later values from being handled.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class SummaryHideCollector(
    val activity: MainActivity,
    val scope: CoroutineScope,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {

        // The debug entry is written before the cast, so even values that fail the cast appear in
        // the trace.
        if (DebugFlags.isEnabled()) {
            val eventKey = if (value is EventModel) {
                value.event ?: ""
            } else { value.toString() }
            ErrorReporter.log("DEBUG.collected", "<-- collected $eventKey in ${ErrorReporter.stackTrace()}", isDebug = true)
        }

        try {
            // A value of another type fails here and is reported below
            val eventKey = value as String?
            activity.mainViewModel.setSummaryVisible(false)

        } catch (e: Exception) {
            // Only a cancellation without a different underlying cause is reported as such
            val isCancel = e is CancellationException && (e.cause == null || e.cause is CancellationException)
            val messageKey = if (isCancel) "Cancellation" else "Exception"
            // The entry records the exception class, its message or "null", and the value's class
            // and content. An EventModel value contributes its event.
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
