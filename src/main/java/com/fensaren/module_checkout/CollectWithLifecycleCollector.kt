/*
 * Handles each value collected from a flow for the bill activity. In debug builds it first logs
 * the value, then it dispatches three event names to the view model or the activity and ignores
 * all others. Any exception thrown while dispatching is caught and reported, so emit returns
 * normally.
 */
package com.fensaren.module_checkout

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class CollectWithLifecycleCollector(
    private val scope: CoroutineScope,
    private val activity: BillActivity
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val event: String
            // Events log their event name, which is empty when null; other values log their
            // toString().
            if (value is EventModel) {
                event = value.event ?: ""
            } else {
                event = value.toString()
            }
            ErrorReporter.report(
                "DEBUG.collected",
                "<-- collected $event in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }

        try {
            // The cast throws ClassCastException for any value that is not an EventModel, so such
            // values end up in the catch below and get reported.
            when ((value as EventModel).event) {
                "event_rennofen_scan_checkout" -> {
                    val scanContent = value.data as? String
                    // A missing or non-string payload is passed on as an empty string.
                    activity.billViewModel.handleGhlPayScan(scanContent ?: "", activity)
                }

                "online_split_checkout" -> {
                    activity.billViewModel.splitCheckout()
                }

                "online_pay_success" -> {
                    activity.finish()
                }
            }
        } catch (e: Exception) {
            // A CancellationException with no cause, or with a cancellation as its cause, is
            // tagged Cancellation; one wrapping another error, like every other exception, is
            // tagged Exception.
            val class_name = if (e is CancellationException) {
                if (e.cause == null || e.cause is CancellationException) {
                    "Cancellation"
                } else {
                    "Exception"
                }
            } else {
                "Exception"
            }
            ErrorReporter.report(
                class_name, mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to ErrorReporter.stackTrace()
                ), isDebug = false, upload = true
            )
        }
    }
}
