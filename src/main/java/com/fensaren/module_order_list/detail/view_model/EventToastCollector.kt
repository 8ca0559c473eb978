/*
 * Shows a toast for each EventModel collected from a flow. "event_success" shows the common
 * success string, and "event_fail" shows either the common fail string or the text of its data.
 * When the debug flag is on, each value is logged with a stack trace before it is handled. Any
 * exception thrown while handling a value is logged rather than rethrown, so emit returns normally
 * and the flow goes on to its next value.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.R
import app.common.util.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import debug.DebugFlags
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class EventToastCollector(private val scope: CoroutineScope) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            // An EventModel with a null event gives the empty string here, and a null value prints
            // as "null".
            val event =
                (if (value is EventModel) value.event else value.toString()) ?: ""
            ErrorReporter.log("DEBUG.collected", "<-- collected $event in ${ErrorReporter.stackTrace()}", isDebug = true)
        }
        try {
            // A value that is not an EventModel fails the cast and is reported below
            val event = value as EventModel? ?: return
            // Event names other than these two fall through and do nothing.
            when (event.event) {
                "event_success" -> {
                    ToastUtil.showPlainRes(R.string.common_success)
                }

                "event_fail" -> {
                    if (event.data == null) {
                        ToastUtil.showPlainRes(R.string.common_fail)
                    } else {
                        ToastUtil.showPlainToast(event.data.toString())
                    }
                }
            }
        } catch (e: Exception) {
            // This counts as cancellation only when there is no cause or the cause is itself a
            // CancellationException; one wrapping an IOException is logged as "Exception".
            val isCancellation = (e is CancellationException) && (e.cause == null || e.cause is CancellationException)
            ErrorReporter.log(if(isCancellation)"Cancellation" else "Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to (if (value is EventModel) value.event else value.toString()),
                "stackTrace" to ErrorReporter.stackTrace()
            ), isDebug = false, upload = true)
        }
    }
}
