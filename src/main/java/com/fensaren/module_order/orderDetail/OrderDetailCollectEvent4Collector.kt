/*
 * Logs each value from an order detail flow when debug mode is on, then asks the activity's view
 * model to refresh its data. Any exception from the cast or the refresh is caught and sent to
 * ErrorReporter with the value's type and text. Because of that, one bad value never ends the
 * collection.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.model.EventModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import debug.DebugFlags
import reporting.ErrorReporter

/**
 * Refreshes the order detail data on every collected value; failures are reported instead of thrown.
 */
class OrderDetailCollectEvent4Collector(
    private val scope: CoroutineScope,
    private val activity: OrderDetailActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // This is a debug trace only. An EventModel is logged by its event and anything else by
        // toString, so a null value logs as "null".
        if (DebugFlags.isEnabled()) {
            val data = when (value) {
                is EventModel -> value.event
                else -> value.toString()
            }
            ErrorReporter.report(
                event = "DEBUG.collected",
                data = "<-- collected ${data ?: ""} in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }
        try {
            // A value that is neither a String nor null throws here, so refreshData is skipped and
            // the catch reports the failure.
            val step = value as String?

            activity.viewModel().refreshData()

        } catch (e: Exception) {
            // The label is "Cancellation" only when the exception and its cause, if any, are both
            // cancellations. A cancellation that wraps another error is labelled "Exception".
            ErrorReporter.report(
                event = if (e is CancellationException && (e.cause == null || e.cause is CancellationException)) "Cancellation" else "Exception",
                data = mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to "${e.message}",
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to when (value) {
                        is EventModel -> value.event
                        else -> "${value}"
                    },
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                isDebug = false,
                upload = true
            )
        }
    }
}
