/*
 * Reacts to each value collected from a flow with a toast, in the same way as EventToastCollector.
 * A successful event shows the common success string. A failed event shows the common fail string
 * when it has no data, and the data's text otherwise. Debug logging runs before the try block, so
 * it happens even for values that are then rejected. Failures while handling a value are reported
 * with the value's class and event and are not rethrown.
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

class EventToastRetryCollector(private val scope: CoroutineScope) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val event =
                (if (value is EventModel) value.event else value.toString()) ?: ""
            ErrorReporter.log("DEBUG.collected", "<-- collected $event in ${ErrorReporter.stackTrace()}", isDebug = true)
        }
        try {
            // A value that is not an EventModel fails the cast and is reported below
            val event = value as EventModel? ?: return
            when (event.event) {
                "event_success" -> {
                    ToastUtil.showPlainRes(R.string.common_success)
                }

                "event_fail" -> {
                    // With data present, for example a server message, the text of that data
                    // replaces the generic fail string.
                    if (event.data == null) {
                        ToastUtil.showPlainRes(R.string.common_fail)
                    } else {
                        ToastUtil.showPlainToast(event.data.toString())
                    }
                }
            }
        } catch (e: Exception) {
            // A CancellationException whose cause is some other exception is reported under
            // "Exception", not "Cancellation".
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
