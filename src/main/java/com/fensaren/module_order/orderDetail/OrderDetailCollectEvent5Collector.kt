/*
 * For every value an order detail flow emits, this first writes a debug trace when DebugFlags
 * allows it, then triggers a view model refresh. Exceptions are not rethrown. They go to
 * ErrorReporter with the value's class name and text, so the flow keeps being collected after a
 * failure.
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
class OrderDetailCollectEvent5Collector(
    private val scope: CoroutineScope,
    private val activity: OrderDetailActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // The event field is logged for an EventModel, and toString is used for any other value,
        // null included.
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
            // The refresh runs only when this cast succeeds, which means a String or null. Any
            // other type goes straight to the catch.
            val step = value as String?

            activity.viewModel().refreshData()

        } catch (e: Exception) {
            // "Cancellation" is chosen only when the exception is a CancellationException whose
            // cause is null or also a cancellation. Every other exception is labelled "Exception".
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
